/*
 * Reacts when unreceived file messages arrive from a contact by opening a dialog activity that
 * says who sent them and how many. It looks up the contact and its unreceived messages, builds
 * text from the nickname (or the uin if none), the count and a string-resource pair chosen by the
 * first message's peer type, then starts the activity with the uin, text and count as extras. A
 * missing contact or an empty or null message list only logs an error.
 */
package unnamed;

import com.tencent.qlink.data.QlinkMessage;
import android.content.Intent;

import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.data.QlinkUsrProfile;
import com.tencent.qlink.engine.QlinkEngine;
import com.tencent.qlink.engine.QlinkEngineListenser;
import static com.tencent.qlink.util.QlinkAppUtil.Log;

import cooperation.qlink.QlinkDialogActivity;

import java.util.List;

import static com.tencent.qlink.util.QlinkAppUtil$Log.USR;

public class UnrecvMessageListener extends QlinkEngineListenser {
    final QlinkEngine engine;

    public UnrecvMessageListener(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onUnrecvFileMsgCome(String strUin) {
        // The uin is parsed with Long.valueOf for masking, so a non-numeric uin throws here before
        // any lookup.
        Log.i("QlinkEngine", USR, "<- onUnrecvFileMessagesCome:" + this.engine.appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(strUin)));
        QlinkContact contact = this.engine.getContact(strUin);
        if(contact == null) {
            Log.e("QlinkEngine", USR, "contact is null, uin:" + this.engine.appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(strUin)));
        } else {
            List messages = this.engine.appInterface.getDataCenter().getUnreceivedMessages(strUin);
            if(messages == null || messages.size() == 0) {
                Log.e("QlinkEngine", USR, "messages is null or messages size == 0, strUin:" + this.engine.appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(strUin)));
            } else {
                int count = messages.size();
                Log.i("QlinkEngine", USR, "<- onUnrecvFileMessagesCome unrecv count:" + count);
                QlinkUsrProfile profile = contact.getUsrProfile();
                String nickname = null;
                if(profile != null) {
                    nickname = profile.getNickname();
                }

                // Covers both a missing profile and a profile without a nickname.
                if(nickname == null) {
                    Log.w("QlinkEngine", USR, "<- onUnrecvFileMessagesCome: no nick use uin:" + strUin);
                    nickname = strUin;
                }

                String content;
                // Only the first message's peer type is checked, so its wording covers the whole
                // count; peer type 2 picks one resource pair, any other value the other.
                if(2 == ((QlinkMessage) messages.get(0)).getPeerType()) {
                    // Parts are joined with no added spaces: nick, first string, count such as 3,
                    // second string.
                    content = nickname + this.engine.appInterface.getApplication().getString(2131494625) + count + this.engine.appInterface.getApplication().getString(2131494626);
                } else {
                    content = nickname + this.engine.appInterface.getApplication().getString(2131494627) + count + this.engine.appInterface.getApplication().getString(2131494628);
                }

                Intent dialogIntent = new Intent(this.engine.appInterface.getAppContext().getApplicationContext(), QlinkDialogActivity.class);
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These extra keys must match what the dialog activity reads.
                dialogIntent.putExtra("uin", strUin);
                dialogIntent.putExtra("qlink_content", content);
                dialogIntent.putExtra("qlink_unrecv_msg_count", count);
                this.engine.appInterface.getAppContext().startActivity(dialogIntent);
            }
        }
    }
}
