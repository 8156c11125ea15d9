/*
 * Rechecks the network one second after JUDGE_NO_NET. If the device is still offline, it cancels
 * the pending failure message 1 and shows the tips. Otherwise it sends the judge request again for
 * buddyUin.
 */
package unnamed;

import com.tencent.mobileqq.utils.NetworkUtil;

class NetworkRetryRunnable implements Runnable{
    final AdjudicationEngineListener listener;

    NetworkRetryRunnable(AdjudicationEngineListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        if(!NetworkUtil.isNetSupport(listener.activity)) {
            //如果没有网络，则移除定时器，并且隐藏进度条
            listener.activity.handler.removeMessages(1);
            listener.activity.dismissWaiting();
            //显示无网络联接
            listener.activity.showTips();
        }else {
            //有网络的情况下，重新发出剖析请求
            listener.activity.qlinkEngine.getEngine().applyJudgeContact(listener.activity.buddyUin);
        }
    }
}
