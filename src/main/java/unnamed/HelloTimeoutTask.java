/*
 * Runs on each hello-timer tick to expire unanswered hellos and then send a new round. It first
 * moves the owner's pending map into a local copy under the map lock. For each expired entry it
 * ages that contact's nearby and message info and drops it from the desired list. It then sends a
 * hello to every contact that is nearby with non-aged info, and records each accepted send as a
 * pending entry for HelloSendCallback or the next tick to settle. If no such contact is found, the
 * task stops the owner's timer.
 */
package unnamed;

import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

class HelloTimeoutTask extends TimerTask {
    final NbyContactsHelloMgr owner;

    HelloTimeoutTask(NbyContactsHelloMgr owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The map is copied and cleared while locked, and the slower per-contact work runs without
        // the lock. Entries added later in this same run are not expired until the next tick.
        HashMap cloneMap = new HashMap();
        synchronized (this.owner.pendingHellos) {
            if (this.owner.pendingHellos.size() > 0) {
                cloneMap.putAll(this.owner.pendingHellos);
                this.owner.pendingHellos.clear();
            }
        }

        // After the clear, a late send callback for any of these seqs finds no entry, so each
        // contact is aged exactly once.
        if (cloneMap.size() > 0) {
            Iterator pendingIterator = cloneMap.values().iterator();

            while (pendingIterator.hasNext()) {
                PendingHello pendingHello = (PendingHello) pendingIterator.next();
                QlinkAppUtil.Log.e("QlinkContactMgr", QlinkAppUtil.Log.USR, "recv NbyContactsHello timeout(20s) !!!  contact:" + pendingHello.contactUin + " seq:" + pendingHello.seq);
                QlinkContact timedOutContact = this.owner.contactMgr.appInterface.getDataCenter().getContact(pendingHello.contactUin);
                if (timedOutContact != null) {
                    timedOutContact.ageNearbyInfo();
                    timedOutContact.ageAioMsgInfoIfSameNet();
                    this.owner.contactMgr.appInterface.getDataCenter().removeFromDesiredContactList(pendingHello.contactUin, true, true, true);
                }
            }
            cloneMap.clear();
        }

        // Stays true when the contact map is empty or holds no nearby contact with fresh info.
        boolean noNearbyContact = true;
        Iterator contactIterator = this.owner.contactMgr.appInterface.getDataCenter().getContactMap().values().iterator();

        while (contactIterator.hasNext()) {
            QlinkContact contact = (QlinkContact) contactIterator.next();
            String uin = contact.getUin();
            if (contact.isNearby() && !contact.isNearbyInfoAged()) {
                noNearbyContact = false;
                int peerIp = contact.getNearbyPeerIp();
                // A returned seq of 0 counts as a failed send. It gets the same ageing and removal
                // as a timeout, and no pending entry is kept.
                int seq = this.owner.contactMgr.appInterface.getSignalMgr().sendNbyContactsHello(peerIp, 1, 0L);
                QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "send NbyContactsHello -> contact:" + uin + " ip:" + QlinkNetworkUtil.intToStringIP(peerIp) + " seq:" + seq);
                if (seq == 0) {
                    QlinkAppUtil.Log.e("QlinkContactMgr", QlinkAppUtil.Log.USR, " startNbyContactsHelloTimer hello failed. remove nearby info. contact:" + uin + " ip:" + QlinkNetworkUtil.intToStringIP(peerIp));
                    contact.ageNearbyInfo();
                    contact.ageAioMsgInfoIfSameNet();
                    this.owner.contactMgr.appInterface.getDataCenter().removeFromDesiredContactList(uin, true, true, true);
                } else {
                    // Keyed by the seq the signal manager returned, which is the value
                    // HelloSendCallback later receives as seqId.
                    PendingHello pendingHello = new PendingHello(this.owner);
                    pendingHello.seq = seq;
                    pendingHello.contactUin = uin;
                    this.owner.putPendingHello(seq, pendingHello);
                }
            }
        }

        // Stopping nulls the owner's timer, so startHelloTimer must be called again before hellos
        // resume.
        if (noNearbyContact) {
            this.owner.stopHelloTimer();
        }
    }
}
