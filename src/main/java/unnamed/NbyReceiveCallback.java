/*
 * Handles signal-manager events about nearby discovery, peer exit, server list pushes,
 * nearby-ability queries and judge results, and passes each to the shared contact manager. Each of
 * the four nearby-info handlers first drops a message whose uin equals the current user's,
 * ignoring case. Otherwise it records the sender with discoverContactFromNbmc and ends with
 * notifyJudgeSuccess for that uin. Only the two request handlers send the self profile back; the
 * two response handlers never reply. List pushes are applied only while the engine's isExiting()
 * returns true.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgr.DefaultOnReceiveCallback;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.data.QlinkContactUpdateInfo;
import com.tencent.qlink.data.QlinkNbInfo;
import com.tencent.qlink.data.QlinkUsrProfileEx;
import com.tencent.qlink.engine.QlinkEngine$Event;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class NbyReceiveCallback extends DefaultOnReceiveCallback {
    final QlinkContactMgr contactMgr;

    public NbyReceiveCallback(QlinkContactMgr contactMgr) {
        super();
        this.contactMgr = contactMgr;
    }

    @Override
    public void onRecvNbyInfo(int ip, short port, QlinkUsrProfileEx profileEx, long seq) {
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvNbyInfo<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin() + " nick:" + profileEx.getProfile().getNickname());
        // A broadcast can come back to its own sender. This check keeps the user from being added
        // as a contact or sent a reply.
        if (this.contactMgr.appInterface.getCurrentUin().equalsIgnoreCase(profileEx.getUin())) {
            QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvNbyInfo<- from self");
        } else {
            this.contactMgr.discoverContactFromNbmc(ip, port, profileEx);
            // The desired-list mark and the reply depend on isExiting(); discovery above and the
            // judge notice below run either way.
            if (this.contactMgr.appInterface.getEngine().isExiting()) {
                this.contactMgr.markDesiredContactFromNby(profileEx.getUin(), true);
                QlinkContact selfContact = this.contactMgr.appInterface.getDataCenter().getSelfContact();
                QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvNbyInfo. sendNbyInfoResp -> ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port);
                // Builds the reply profile from the self contact's uin and profile, with 0 and
                // null in the middle two arguments.
                QlinkUsrProfileEx selfProfileEx = new QlinkUsrProfileEx(selfContact.getUin(), 0, null, selfContact.getUsrProfile());
                this.contactMgr.appInterface.getSignalMgr().sendNbyInfoResp(ip, port, selfProfileEx, 0L);
            }
            String judgeMsg = "onRecvNbyInfo<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin() + " notify judge result of same net";
            // Getting this message from the peer is taken as proof of a shared network, so the
            // judge result is reported as success.
            this.contactMgr.notifyJudgeSuccess(profileEx.getUin(), judgeMsg);
        }
    }

    @Override
    public void onRecvNbyInfoResp(int ip, short port, QlinkUsrProfileEx profileEx, long seq) {
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvNbyInfoResp<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin());
        if (this.contactMgr.appInterface.getCurrentUin().equalsIgnoreCase(profileEx.getUin())) {
            QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvNbyInfoResp<- from self");
        } else {
            // Same handling as onRecvNbyInfo except that no reply is sent, so one request leads to
            // one response and no more.
            this.contactMgr.discoverContactFromNbmc(ip, port, profileEx);
            if (this.contactMgr.appInterface.getEngine().isExiting()) {
                this.contactMgr.markDesiredContactFromNby(profileEx.getUin(), true);
            }
            String judgeMsg = "onRecvNbyInfoResp<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin() + " notify judge result of same net";
            this.contactMgr.notifyJudgeSuccess(profileEx.getUin(), judgeMsg);
        }
    }

    /**
     * Unlike onRecvNbyInfo, this handler replies whatever isExiting() returns, never marks a
     * desired contact, and replies with sendContactInfoResp, which also carries the peer's uin.
     */
    @Override
    public void onRecvNbyInfoSecretly(int ip, short port, QlinkUsrProfileEx profileEx, long seq) {

        // 输入日志 来自于哪个ip 哪个端口  哪个uin
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvContactInfo<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin());
        if (this.contactMgr.appInterface.getCurrentUin().equalsIgnoreCase(profileEx.getUin())) {
            // 判断uin是否等于自己的uin  返回
            QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvContactInfo<- from self");
        } else {
            // 存储数据
            this.contactMgr.discoverContactFromNbmc(ip, port, profileEx);
            // 查询自身的数据引用
            QlinkContact selfContact = this.contactMgr.appInterface.getDataCenter().getSelfContact();
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR,
                    "onRecvContactInfo. sendContactInfoResp -> ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port);
            //创建自身对应的数据实例
            QlinkUsrProfileEx myselfUsrProfileEx = new QlinkUsrProfileEx(selfContact.getUin(), 0, null, selfContact.getUsrProfile());
            //返回 resp
            String peerUinStr = profileEx.getUin();
            // If the uin is not a decimal number, Long.valueOf throws NumberFormatException. The
            // reply and the judge notice are then skipped, though discovery above has already run.
            long peerUinLong = Long.valueOf(peerUinStr);
            this.contactMgr.appInterface.getSignalMgr().sendContactInfoResp(ip, port, peerUinLong, myselfUsrProfileEx, 0L);

            String judgeMsg = "onRecvContactInfo<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin() + " notify judge result of same net";
            this.contactMgr.notifyJudgeSuccess(profileEx.getUin(), judgeMsg);
        }
    }

    @Override
    public void onRecvNbyInfoSecretlyResp(int ip, short port, QlinkUsrProfileEx profileEx, long seq) {
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvContactInfoResp<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin());
        if (this.contactMgr.appInterface.getCurrentUin().equalsIgnoreCase(profileEx.getUin())) {
            QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvContactInfoResp<- from self");
        } else {
            // Records the sender and reports the judge result only. It sends no reply and makes no
            // desired-list mark.
            this.contactMgr.discoverContactFromNbmc(ip, port, profileEx);
            String judgeMsg = "onRecvContactInfoResp<- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + profileEx.getUin() + " notify judge result of same net";
            this.contactMgr.notifyJudgeSuccess(profileEx.getUin(), judgeMsg);
        }
    }

    @Override
    public void onRecvExit(int ip, short port, long uin, int type) {
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onRecvExitCmd <- from ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port + " uin:" + uin + " type:" + type);
        // The exit carries a numeric uin, while contacts are keyed by strings, so it is converted
        // for the lookup.
        QlinkContact contact = this.contactMgr.appInterface.getDataCenter().getContact(String.valueOf(uin));
        if (contact != null) {
            // Server info starts ageing only for a known contact. The removal below runs even when
            // the uin is unknown.
            contact.startAgeServerInfo();
        }
        this.contactMgr.appInterface.getDataCenter().removeFromDesiredContactList(String.valueOf(uin), true, true, true);
    }

    @Override
    public void onPushNotifyList(long sessionId, QlinkContactUpdateInfo updateInfo) {
        if (updateInfo == null) {
            QlinkAppUtil.Log.e("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNotifyList updateinfo = null");
        } else if (!this.contactMgr.appInterface.getEngine().isExiting()) {
            QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNotifyList. but is not desired mode. return!!!");
        } else {
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNotifyList sessionid" + sessionId + " optype:" + updateInfo.updateType);
            Iterator contactIterator;
            QlinkContactUpdateInfo.ContactInfo contactInfo;
            switch (updateInfo.updateType) {
                // Type 0 replaces the whole server list. The desired list is cleared first, then
                // each listed contact is marked again and discovered.
                case 0:
                    ArrayList uinList = new ArrayList();
                    // An empty or null list clears with the third flag true, a non-empty one with
                    // it false. In the empty case uinList stays empty, and CONTACTS_CHANGED is not
                    // fired.
                    if (updateInfo.contacts == null || updateInfo.contacts.size() == 0) {
                        this.contactMgr.appInterface.getDataCenter().clearDesiredContactList(true, false, true);
                    } else {
                        this.contactMgr.appInterface.getDataCenter().clearDesiredContactList(true, false, false);
                        contactIterator = updateInfo.contacts.iterator();

                        while (contactIterator.hasNext()) {
                            contactInfo = (QlinkContactUpdateInfo.ContactInfo) contactIterator.next();
                            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "--->onPushNotifyList all. find contact:" + contactInfo.profileEx.getUin());
                            this.contactMgr.markDesiredContactFromServer(contactInfo.profileEx.getUin(), contactInfo.profileEx.getProfileType(), false);
                            this.contactMgr.discoverContactFromServer(contactInfo.profileEx);
                            uinList.add(contactInfo.profileEx.getUin());
                        }

                        this.contactMgr.appInterface.getEngine().notifyListeners(QlinkEngine$Event.CONTACTS_CHANGED, new Object[]{true});
                    }

                    // Gets the uins just seen. With an empty push it gets an empty list.
                    this.contactMgr.removeFromServerInfoWhenGetUserList(uinList);
                    break;
                // Type 1 applies changes one by one. An empty or null list leaves the method at
                // once.
                case 1:
                    if (updateInfo.contacts == null || updateInfo.contacts.size() == 0) {
                        return;
                    }

                    contactIterator = updateInfo.contacts.iterator();

                    while (contactIterator.hasNext()) {
                        QlinkContactUpdateInfo.ContactInfo changedInfo = (QlinkContactUpdateInfo.ContactInfo) contactIterator.next();
                        // The entry's uin field is compared against 2, 3 and 1 to pick the action:
                        // 2 marks and discovers, 3 removes and starts ageing, 1 does nothing. Any
                        // other value is also skipped.
                        if (2 == changedInfo.uin) {
                            // Marks with the last argument true, where the full-list case above
                            // passes false.
                            this.contactMgr.markDesiredContactFromServer(changedInfo.profileEx.getUin(), changedInfo.profileEx.getProfileType(), true);
                            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "--->onPushNotifyList add. find contact:" + changedInfo.profileEx.getUin());
                            this.contactMgr.discoverContactFromServer(changedInfo.profileEx);
                        } else if (3 == changedInfo.uin) {
                            // Removed from the desired list before ageing starts; the contact
                            // itself stays in the data center.
                            this.contactMgr.appInterface.getDataCenter().removeFromDesiredContactList(changedInfo.profileEx.getUin(), true, false, true);
                            QlinkContact removedContact = this.contactMgr.appInterface.getDataCenter().getContact(changedInfo.profileEx.getUin());
                            if (removedContact != null) {
                                removedContact.startAgeServerInfo();
                            }
                        } else if (1 == changedInfo.uin) {
                            ;
                        }
                    }
                    break;
                // Type 2 asks for the full list again instead of applying contacts. Other types
                // only produce the log line above.
                case 2:
                    QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNotifyList goto getUserList...");
                    this.contactMgr.getUserList();
            }

        }
    }

    @Override
    public void onPushNearbyAbilityResult(long fromUin, long toUin, boolean needTips, int timeOut, byte[] data) {
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNearbyAbilityResult fromUin:" + fromUin + " bNeedTips:" + needTips + " timeOut:" + timeOut);
        // Answers the query with the local nearby info, fromUin and the received data bytes.
        // needTips and timeOut are only logged. If no nearby info is available, nothing is sent.
        QlinkNbInfo nbInfo = this.contactMgr.appInterface.getDataCenter().getNbInfo();
        if (nbInfo != null) {
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNearFieldAbiQuery. and report nbinfo:{" + nbInfo.toString() + "} fromUin:" + fromUin);
            this.contactMgr.appInterface.getSignalMgr().reportNearbyAbility(nbInfo, fromUin, data);
        } else {
            QlinkAppUtil.Log.e("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushNearFieldAbiQuery get nbinfo failed fromUin:" + fromUin);
        }

    }

    @Override
    public void onPushAioJudgeResult(boolean success, long uin, int result, String ssid, int apTimeout, String extraInfo, int reqSeq) {
        // The contact manager gets the result before any contact update. On failure the extra info
        // is replaced by a fixed marker string.
        this.contactMgr.OnJudgeResultFromSvr(success, result, success ? extraInfo : "_judgepushfailed", reqSeq);
        String uinStr = String.valueOf(uin);
        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushAioJudgeResult contact[" + uin + "] resut[" + result + "] apTimeout[" + apTimeout + "] ssid[" + ssid + "] reqSeq[" + reqSeq + "]");
        // Only the three result kinds tested here are stored on the contact, and the contact is
        // created if unknown. Other results update no contact.
        if (result == QlinkConstants.JudgeResult.SAME_NET || QlinkConstants.JudgeResult.CREATE_WIFIAP == result || QlinkConstants.JudgeResult.CONNECT_WIFIAP == result) {
            QlinkContact contact = this.contactMgr.appInterface.getDataCenter().getContact(uinStr);
            if (contact != null) {
                QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushJudgeResult had find contact[" + uin + "]");
                contact.addAioJudgeInfo(result, ssid, apTimeout);
            } else {
                QlinkContact newContact = new QlinkContact(String.valueOf(uin));
                newContact.addAioJudgeInfo(result, ssid, apTimeout);
                this.contactMgr.appInterface.getDataCenter().addContact(newContact);
            }
        }

        // JUDGE_RESULT is fired only for a cached request with the same seq, and the cache entry
        // is removed first. For example, with cached reqSeq 5 a push with reqSeq 4 only logs a
        // warning and keeps the entry, while reqSeq 5 clears it and notifies listeners. With no
        // cached request nothing is fired.
        JudgeRequest judgeRequest = this.contactMgr.getAioJudgeingInfo(String.valueOf(uin));
        if (judgeRequest != null) {
            if (reqSeq == judgeRequest.reqSeq) {
                QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushAioJudgeResult contact[" + uin + "] resut[" + result + "] ssid:[" + ssid + "] reqSeq[" + reqSeq + "] notify judge result");
                this.contactMgr.removeCacheAioJudgeingInfo(String.valueOf(uin));
                this.contactMgr.appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT, new Object[]{uinStr, true, result, ssid, 0, extraInfo});
            } else {
                QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "onPushAioJudgeResult not cur Id:" + judgeRequest.reqSeq + "contact[" + uin + "] resut[" + result + "] ssid:[" + ssid + "] reqSeq[" + reqSeq + "]");
            }

        }
    }
}
