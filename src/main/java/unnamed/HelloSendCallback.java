/*
 * Settles a pending hello once the signal manager reports whether the send went through. It looks
 * the entry up by seq. On success it refreshes the contact's nearby time; on failure it ages the
 * nearby and same-net message info and drops the contact from the desired list.
 */
package unnamed;

import com.tencent.qlink.core.signalmgr.QlinkSignalMgr.ISendedCallback;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.util.QlinkAppUtil;

class HelloSendCallback implements ISendedCallback {
    final NbyContactsHelloMgr owner;

    HelloSendCallback(NbyContactsHelloMgr owner) {
        this.owner = owner;
    }

    @Override
    public void onCmdSended(boolean success, long seqId) {
        // Pending hellos are keyed by int seq, so the long is narrowed to match; values outside
        // the int range wrap.
        int seq = (int) seqId;
        PendingHello pendingHello = this.owner.getPendingHello(seq);
        // The lookup is null when the seq belongs to another command or the timeout task has
        // already taken the entry; only the removal below then runs.
        if (pendingHello != null) {
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "recv NbyContactsHello <-  contact:" + pendingHello.contactUin + " seq:" + seq + " success:" + success);
            QlinkContact contact = this.owner.contactMgr.appInterface.getDataCenter().getContact(pendingHello.contactUin);
            if (contact != null) {
                if (success) {
                    contact.updateNearbyTime();
                } else {
                    contact.ageNearbyInfo();
                    contact.ageAioMsgInfoIfSameNet();
                    this.owner.contactMgr.appInterface.getDataCenter().removeFromDesiredContactList(pendingHello.contactUin, true, true, true);
                }
            }
        }
        // Runs on every callback, so a settled hello is never expired again by the next timer
        // tick.
        this.owner.removePendingHello(seq);
    }
}
