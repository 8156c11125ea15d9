/*
 * Engine listener that keeps the discover activity's adapter rows in step with the engine's
 * contact list. The activity's keyMap maps each shown uin to its adapter key. onContactsChanged
 * rebuilds that map: it keeps contacts still present, hides rows whose keys dropped out, and adds
 * new contacts until ten are shown. It then drives the handler messages, the search start and the
 * empty view. onGetUserListResult picks handler messages and shown messages from the list size
 * alone, and onGetHead hides the row of a contact whose head arrived.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.tencent.mobileqq.R;
import com.tencent.qlink.activity.QlinkDiscoverActivity;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.engine.QlinkEngineListenser;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qlink.util.QlinkUIUtil;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;
import java.util.List;

public class DiscoverEngineListener extends QlinkEngineListenser {
    final QlinkDiscoverActivity activity;
    public DiscoverEngineListener(QlinkDiscoverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onGetHead(String uin) {
        // Only contacts that currently have a row are affected, and the log text reuses the
        // onContactsChanged label.
        if (activity.keyMap.containsKey(uin)) {
            int key  = activity.keyMap.get(uin);
            activity.discoverAdapter.hideContact(key);
            QlinkAppUtil.Log.i("QLINK_QlinkDiscoverActivity", QlinkAppUtil.Log.USR, "onContactsChanged: key[" + key + "], uin[" +
                    activity.appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(uin)) + "]");
        }
    }

    @Override
    public void onContactsChanged(boolean isDesired) {
        QlinkAppUtil.Log.i("QLINK_QlinkDiscoverActivity", QlinkAppUtil.Log.USR, "onContactsChanged: isDesired[" + isDesired + "]");
        List<String> tmpContactList = activity.appInterface.getEngine().getContactList();
        if (tmpContactList != null) {
            List<Integer> tmpKeyList = new ArrayList<Integer>();

            StringBuilder sb;
            List<DiscoverContactEntry> discoverContactList = new ArrayList<DiscoverContactEntry>();
            List<QlinkContact> contactList = new ArrayList<QlinkContact>();
            // Contacts are split in two: those already in keyMap keep their old key, and the rest
            // are new and queued for adding.
            for (String tmpUin : tmpContactList) {
                QlinkContact contact = activity.appInterface.getEngine().getContact(tmpUin);
                if (activity.keyMap.containsKey(tmpUin)) {
                    DiscoverContactEntry entry = new DiscoverContactEntry(activity);
                    entry.key = activity.keyMap.get(tmpUin);
                    entry.uin = tmpUin;
                    discoverContactList.add(entry);
                } else {
                    contactList.add(contact);
                }
            }

            // keyMap is cleared and refilled from the kept entries only, so uins no longer in the
            // engine list lose their mapping here.
            activity.keyMap.clear();
            for(DiscoverContactEntry entry : discoverContactList) {
                tmpKeyList.add(Integer.valueOf(entry.key));
                activity.keyMap.put(entry.uin, entry.key);
            }
            // set remained key entry
            activity.discoverAdapter.hideContactsNotIn(tmpKeyList);

            // New contacts are added in engine-list order until keyMap holds ten entries; for
            // example, with eight kept, only the first two new contacts get rows and the rest are
            // not shown this round.
            for (QlinkContact contact : contactList) {
                if (activity.keyMap.size() >= 10)
                    break;
                int key = activity.discoverAdapter.addContact(contact);
                activity.keyMap.put(contact.getUin(), key);

                // The discover sound plays once for each added contact while sound is enabled.
                if (activity.soundEnabled) {
                    QlinkUIUtil.mediaPlayerStart(activity.appInterface, activity, Uri.parse("android.resource://" + activity.getApplicationContext().getPackageName() + "/"
                            + R.raw.qlink_discover_onestep));
                }

                DiscoverContactEntry entry = new DiscoverContactEntry(activity);
                entry.key = key;
                entry.uin = contact.getUin();
                discoverContactList.add(entry);
            }
            // The log covers both kept and newly added entries, and DiscoverContactEntry.toString
            // masks each uin.
            sb = new StringBuilder();
            for(DiscoverContactEntry entry : discoverContactList) {
                sb.append(entry.toString());
            }
            QlinkAppUtil.Log.i("QLINK_QlinkDiscoverActivity", QlinkAppUtil.Log.USR, "onContactsChanged: contactList size[" + tmpContactList.size() + "],KeyList:" + sb.toString());

            // A non-empty list starts the search if it has not started yet and posts message 6. An
            // empty list posts message 9 once the search has finished; otherwise it shows the
            // empty text if that text is hidden.
            if (tmpContactList.size() > 0) {
                if (!activity.searchStarted)
                    activity.startSearch();
                activity.handler.sendEmptyMessage(6);
            } else {
                // 扫描完毕，未发现好友,设置空界面
                if (activity.searchFinished) {
                    activity.handler.sendEmptyMessage(9);
                } else if (activity.emptyTextView.getVisibility() != View.VISIBLE) {
                    activity.emptyTextView.setVisibility(View.VISIBLE);
                    activity.emptyTextView.setText(2131494617);
                }
            }
        } else {
            // A null list posts message 1 and shows, for 10000 ms, the same string resource the
            // empty view uses.
            activity.handler.sendEmptyMessage(1);

            activity.showMessage(5,
                    activity.getString(2131494617),  10000L);

            QlinkAppUtil.Log.e("QLINK_QlinkDiscoverActivity", QlinkAppUtil.Log.USR, "onContactsChanged: contactList is null!!");
        }
    }

    @Override
    public void onGetUserListResult(int errCode, String resultStr) {
        QLog.i("QLINK_QlinkDiscoverActivity", 1, "onGetUserListResultFromServer errCode[" + errCode + "], resultStr[" + resultStr + "]");
        List<String> contactList = activity.appInterface.getEngine().getContactList();

        // There are three cases by list state: null posts message 1 plus the timed message;
        // non-empty posts message 6; empty shows resultStr first when it is given, then the timed
        // message.
        if (contactList == null) {
            activity.handler.sendEmptyMessage(1);

            activity.showMessage(5,
                    activity.getString(2131494617),  10000L);
        } else if (contactList != null && contactList.size() > 0) {
            activity.handler.sendEmptyMessage(6);
        } else if (contactList.size() == 0) {
            if (resultStr != null) {
                activity.showMessage(5, resultStr, 0);
                activity.showMessage(5,
                        activity.getString(2131494617),  10000L);
            } else {
                // With an empty list and no resultStr, the code falls back to the null-list
                // handling and adds an error log.
                activity.handler.sendEmptyMessage(1);

                activity.showMessage(5,
                        activity.getString(2131494617),  10000L);

                QLog.e("QLINK_QlinkDiscoverActivity", 1, "onGetUserListResultFromServer errCode contactList.size() is 0, but resultStr is null");
            }
        }
    }
}
