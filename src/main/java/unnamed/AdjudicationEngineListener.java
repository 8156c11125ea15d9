/*
 * Engine callback for the adjudication screen that acts only on results for the activity's
 * buddyUin and turns each result code into UI work. Failures go to the activity's handler as
 * message 1 and error text as message 3. A missing network schedules NetworkRetryRunnable. The
 * three match codes update the status text, play a sound and, 500 ms later, run
 * JudgeContactEnterRunnable. Waiting notices are only logged.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.utils.NetworkUtil;
import com.tencent.qlink.activity.QlinkAdjudicationActivity;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.engine.QlinkEngineListenser;
import com.tencent.qlink.util.QlinkUIUtil;
import com.tencent.qphone.base.util.QLog;

public class AdjudicationEngineListener extends QlinkEngineListenser {

    final QlinkAdjudicationActivity activity;

    public AdjudicationEngineListener(QlinkAdjudicationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRecvUnrecvFile(String strFile) {
        super.onRecvUnrecvFile(strFile);
    }

    @Override
    public void onJudgeingAskWaiting(String strUin) {
        QLog.d("QLINK_QlinkAdjudicationActivity", 1, "onApplyJudgeContactWait, strUin["+strUin+"]");
    }

    @Override
    public void onJudgeResult(String strUin, boolean suc, int result, String strToken, int retCode, String strErrMsg){

        QLog.d("QLINK_QlinkAdjudicationActivity", 1, "onApplyJudgeContactResult, strUin["+strUin+"], suc[" + suc + "], result["+ result + "]," +
                "ssid[" + strToken+"], retCode["+retCode+"]");

        // A null uin is logged and dropped here, because the equalsIgnoreCase call below would
        // throw on it.
        if (null == strUin) {
            QLog.e("QLINK_QlinkAdjudicationActivity", 1, "onApplyJudgeContactResult, strUin is null");
            return;
        }
        // The comparison ignores case; results for any other buddy are logged and dropped.
        if (!strUin.equalsIgnoreCase(activity.buddyUin)) {
            QLog.d("QLINK_QlinkAdjudicationActivity", 1, "onApplyJudgeContactResult, strUin is not equal mBuddyUin["+activity.buddyUin+"]");
            return;
        }

        if (strUin.equalsIgnoreCase(activity.buddyUin)) {
            Message message;
            switch(result) {
                case QlinkConstants.JudgeResult.JUDGE_RETURN_FAILED:
                case QlinkConstants.JudgeResult.JUDGE_TIME_OUT:
                    // Message 1 makes AdjudicationHandler dismiss the waiting indicator and show
                    // the failure view.
                    activity.handler.sendEmptyMessage(1);
                    break;
                case QlinkConstants.JudgeResult.JUDGE_NO_NET:
                    // A retry is scheduled only if the network is unavailable at this moment; if
                    // it is available, JUDGE_NO_NET has no effect here.
                    if(!NetworkUtil.isNetSupport(activity)) {
                        activity.handler.postDelayed(new NetworkRetryRunnable(this), 1000);
                    }
                    break;
                case QlinkConstants.JudgeResult.SAME_NET:
                case QlinkConstants.JudgeResult.CREATE_WIFIAP:
                case QlinkConstants.JudgeResult.CONNECT_WIFIAP:
                    // 与点击好友的匹配,进入文件浏览
                    activity.statusText.setText(R.string.qlink_adjudication_match);
                    // Builds an android.resource URI from the package name and the raw resource id
                    // of the success sound.
                    QlinkUIUtil.mediaPlayerStart(activity.qlinkEngine,
                            activity,Uri.parse("android.resource://"
                            +activity.getApplicationContext().getPackageName()+"/"+R.raw.adjudicate_success));
                    // new Handler() binds to the Looper of the thread running this callback, so
                    // the delayed runnable runs on that thread.
                    Handler mHander = new Handler();
                    mHander.postDelayed(new JudgeContactEnterRunnable(this),500);
                    break;
                case QlinkConstants.JudgeResult.UNSUPORT_NET:
                case QlinkConstants.JudgeResult.UNSUPORT_PEER_OFFLINE:
                case QlinkConstants.JudgeResult.UNSUPORT_VERSION:
                    // 有错误信息时显示错误信息
                    String tips = strErrMsg;
                    // Non-empty error text goes out as message 3 with the text as obj. Null or
                    // empty text falls back to the generic failure, message 1.
                    if(tips != null && tips.length() > 0){
                        message = new Message();
                        message.what = 0x3;
                        message.obj = tips;
                        activity.handler.sendMessage(message);
                    }
                    else{
                        activity.handler.sendEmptyMessage(1);
                    }
                    break;
                case QlinkConstants.JudgeResult.UNSUPPOR_NB:
                    activity.handler.sendEmptyMessage(1);
                    break;
                // Any other result code leaves the UI unchanged.
                default:
                    break;
            }
        }
    }

}
