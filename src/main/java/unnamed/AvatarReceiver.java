/*
 * Receives the head-response broadcast and reports head paths for one uin to a callback. The
 * intent carries parallel lists of uins and head paths, and only pairs at the same index whose uin
 * matches are delivered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qlink.util.QlinkUtil.QlinkAvatarCallBack;

import java.util.ArrayList;

public final class AvatarReceiver extends BroadcastReceiver {
    final QlinkAvatarCallBack callback;
    final String uin;

    public AvatarReceiver(String uin, QlinkAvatarCallBack callBack) {
        this.uin = uin;
        this.callback = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.tencent.qqhead.getheadresp".equals(intent.getAction())) {
            ArrayList<String> uinList = intent.getStringArrayListExtra("uinList");
            ArrayList<String> headList = intent.getStringArrayListExtra("headPathList");
            // The intent is ignored unless both lists are non-null, non-empty and equal in size.
            // For example, uins ["1","2"], paths ["/a","/b"] and uin "2" call back ("2", "/b").
            if (uinList != null && !uinList.isEmpty() && headList != null && !headList.isEmpty() && uinList.size() == headList.size()) {
                int i = 0;
                int j = uinList.size();
                while (i < j) {
                    String mUin = uinList.get(i);
                    String avatar = headList.get(i);
                    if (mUin.equalsIgnoreCase(this.uin)) {
                        // This passes the stored uin rather than the list entry, and a matching
                        // uin listed twice calls back twice.
                        this.callback.onAvatarLoaded(this.uin, avatar);
                    }
                    i++;
                }
            }
        }
    }
}
