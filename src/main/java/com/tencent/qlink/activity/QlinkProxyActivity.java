/*
 * Routes an incoming request to the right screen and then closes itself. The caller's
 * "string_bundle" extra is read, and its "string_from" value picks the route. Value 3 goes to
 * local-file handling before any other check. Otherwise a first-time user is sent to
 * QlinkGuidePageActivity. Value 1 goes to the AIO handling and value 2 to the discover screen.
 * Each target gets the same bundle under the same "string_bundle" key, and any other value just
 * finishes.
 */
package com.tencent.qlink.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qlink.activity.base.QlinkBaseActivity;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkContact;
import static com.tencent.qlink.util.QlinkAppUtil.Log;
import com.tencent.qlink.util.QlinkUIUtil;
import com.tencent.qlink.util.QlinkUtil;

public class QlinkProxyActivity extends QlinkBaseActivity {
    static final String TAG = "QlinkProxyActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(2131558967);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("string_bundle");
        // Computed before the source check, but value 3 returns before the flag is read.
        boolean isFirstUseQlink = QlinkUtil.isFirstUseQlink(appInterface.getCurrentUin());

        // getInt returns 0 when the key is absent, so a bundle without "string_from" reaches the
        // default case and the activity just finishes.
        int from = bundle.getInt("string_from");
        if (from == 3) {
            handleLocalFile(bundle);
            // finish() follows every route, including the guide redirect, so this activity never
            // stays on the back stack.
            finish();
            return;
        }

        if (isFirstUseQlink) {
            Intent intentGuide = new Intent(this, QlinkGuidePageActivity.class);
            intentGuide.putExtra("string_bundle", bundle);
            startActivity(intentGuide);
            finish();
            return;
        }

        switch (from) {
            case 1: // 从 AIO 过来 处理 AIO 入口
                handleFromAio(bundle);
                break;
            case 2:
                openDiscover(bundle);
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * Picks between the adjudication screen and the local file browser. An unknown contact goes to
     * adjudication, and so does a contact whose judge result is aged. Otherwise the file transfer
     * state decides: NEED_JUDGE goes to adjudication. Example: a known, non-aged contact in state
     * ISREADY opens the file browser with ISREADY and 3.
     */
    private void handleFromAio(Bundle bundle) {
        String uin = bundle.getString("string_uin");
        String nick = bundle.getString("string_nick");

        Intent intent = new Intent(this, QlinkAdjudicationActivity.class);
        intent.putExtra("string_bundle", bundle);

        boolean isDesiredMode = appInterface.getEngine().isExiting();
        QlinkContact qlinkContact = appInterface.getEngine().getContact(uin);
        if (qlinkContact != null) {
            // maskUin is given Long.valueOf(uin), so the uin passed in the bundle is expected to
            // be a decimal number string.
            Log.i(TAG, Log.USR,"doFromAio: uin[" + appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(uin)) + "], nick[" + nick + "],judgeResultIsAged ["
                    + qlinkContact.getJudgeResultInfo().isAged + "], isDesiredMode[" + isDesiredMode + "]");
            if (qlinkContact.getJudgeResultInfo().isAged) {
                startActivity(intent);
                overridePendingTransition(2130968666, 2130968667);
            } else {
                int sendPrepare = appInterface.getEngine().getFileTransferState(uin);
                Log.i(TAG, Log.USR,"doFromAio: uin[" + appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(uin)) + "], nick[" + nick + "],sendPrepare [" + sendPrepare + "], isDesiredMode[" + isDesiredMode + "]");
                // Every state other than NEED_JUDGE ends in the same enterQlinkLocalFileBrowser
                // call with the same arguments. The nested checks below do not change which call
                // is made.
                if (QlinkConstants.SendPrepare.NEED_JUDGE != sendPrepare) {
                    if (QlinkConstants.SendPrepare.ISREADY != sendPrepare && QlinkConstants.SendPrepare.ISCREATEINGAP != sendPrepare && QlinkConstants.SendPrepare.SEND_AND_CONNECTING_PEER_WIFIAP != sendPrepare) {
                        if (QlinkConstants.SendPrepare.NEED_CREATEAP == sendPrepare) {
                            QlinkUIUtil.enterQlinkLocalFileBrowser(appInterface, this, uin, sendPrepare, 3);
                        } else { // 打开本地文件浏览器
                            QlinkUIUtil.enterQlinkLocalFileBrowser(appInterface, this, uin, sendPrepare, 3);
                        }
                    } else {
                        QlinkUIUtil.enterQlinkLocalFileBrowser(appInterface, this, uin, sendPrepare, 3);
                    }
                } else {
                    startActivity(intent);
                    overridePendingTransition(2130968666, 2130968667);
                }
            }
        } else {
            startActivity(intent);
            overridePendingTransition(2130968666, 2130968667);
        }
    }

    /**
     * Forwards the whole bundle to the discover screen using the same enter animation as the
     * adjudication path.
     */
    private void openDiscover(Bundle bundle) {
        Intent intent = new Intent(this, QlinkDiscoverActivity.class);
        intent.putExtra("string_bundle", bundle);
        startActivity(intent);
        overridePendingTransition(2130968666, 2130968667);
    }

    /**
     * Opens the file browser only when checkContactRelation returns true for the uin. Otherwise
     * nothing is started, and onCreate still finishes.
     */
    private void handleLocalFile(Bundle bundle) {
        String uin = bundle.getString("string_uin");
        boolean isNeedToCreate = appInterface.getEngine().checkContactRelation(uin);
        int sendPrepare = appInterface.getEngine().getFileTransferState(uin);
        if (isNeedToCreate) QlinkUIUtil.enterQlinkLocalFileBrowser(appInterface, this, uin, sendPrepare, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
