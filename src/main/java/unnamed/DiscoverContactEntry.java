/*
 * Pairs an adapter key with a uin for the discover screen; toString prints both, with the uin
 * masked through the activity's privacy helper.
 */
package unnamed;

import com.tencent.qlink.activity.QlinkDiscoverActivity;

public class DiscoverContactEntry {
    public int key;
    public String uin;

    final QlinkDiscoverActivity activity;

    DiscoverContactEntry(QlinkDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public String toString() {
        return "key[" + key + "], uin[" + activity.appInterface.getPrivacyInfoUtil().maskUin(Long.valueOf(uin)) + "]";
    }
}
