/*
 * Handles head-image responses that carry parallel lists of uins and file paths. For each pair
 * whose file passes QlinkUtil.isFileValid, the path is stored as the avatar path of the matching
 * contact in the data center. Engine listeners then get a GET_HEAD event for that uin. Contacts
 * unknown to the data center are skipped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.data.QlinkUsrProfile;
import com.tencent.qlink.engine.QlinkEngine$Event;
import com.tencent.qlink.util.QlinkUtil;

import java.io.File;
import java.util.ArrayList;

public class AvatarBroadcastReceiver extends BroadcastReceiver {
    final QlinkContactMgr contactMgr;

    public AvatarBroadcastReceiver(QlinkContactMgr contactMgr) {
        this.contactMgr = contactMgr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.tencent.qqhead.getheadresp".equals(intent.getAction())) {
            ArrayList<String> uinList = intent.getStringArrayListExtra("uinList");
            ArrayList<String> headPathList = intent.getStringArrayListExtra("headPathList");
            // The two lists are paired by index, so a missing, empty or unequal-length list aborts
            // the whole broadcast; for example, three uins with two paths updates nothing.
            if (uinList == null || uinList.isEmpty() || headPathList == null || headPathList.isEmpty() || uinList.size() != headPathList.size()) {
                return;
            }
            int len = uinList.size();
            String contact = null;
            for (int i = 0; i < len; ++i) {
                contact = uinList.get(i);
                String headPath = headPathList.get(i);
                // An invalid file skips only this pair, and later pairs are still processed.
                if (QlinkUtil.isFileValid(new File(headPath))) {
                    QlinkContact qlinkContact = contactMgr.appInterface.getDataCenter().getContact(contact);
                    if (qlinkContact != null) {
                        if (qlinkContact.getUsrProfile() == null) {
                            // A contact without a profile gets a new one; the path becomes
                            // the profile's avatar path.
                            QlinkUsrProfile usrProfile = new QlinkUsrProfile(null, 0, 0, null, 0, null, null);
                            qlinkContact.setUsrProfile(usrProfile);
                        }
                        qlinkContact.getUsrProfile().setAvatarPath(headPath);
                        // Listeners are notified once per updated contact, after its avatar path
                        // is set, so a listener reading the profile sees the new path.
                        contactMgr.appInterface.getEngine().notifyListeners(QlinkEngine$Event.GET_HEAD,
                                new Object[] {contact});
                    }
                }
            }
        }
    }
}
