/*
 * Click handler for discovered contact tiles: it plays the tile's enter animation, reads the
 * engine's file transfer state for the contact, and opens the local file browser for that uin.
 */
package unnamed;

import android.view.View;

import com.tencent.qlink.activity.QlinkDiscoverActivity;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.util.QlinkUIUtil;
import com.tencent.qlink.widget.QlinkContactView;

public class ContactViewClickListener implements View.OnClickListener {

    final QlinkDiscoverActivity activity;

    public ContactViewClickListener(QlinkDiscoverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be a QlinkContactView whose tag is a QlinkContact, as showContact
        // sets it, or the casts throw.
        QlinkContact contact = (QlinkContact)v.getTag();
        QlinkContactView view = (QlinkContactView)v;

        //启动进入动画
        view.playEnterAnimation();
        int sendPrepare = activity.qlinkEngine.getEngine().getFileTransferState(contact.getUin());

        QlinkUIUtil.enterQlinkLocalFileBrowser(activity.qlinkEngine, activity, contact.getUin(), sendPrepare, 2 );
    }
}
