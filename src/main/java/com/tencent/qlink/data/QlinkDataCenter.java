/*
 * Keeps a session's in-memory data in three stores. The first is a per-contact list of incoming
 * messages not yet fully received. The second is a message table keyed by sessionId; these two
 * each lock on their own map. The third is a DataCache that holds the contact table, the
 * desired-contact map, a random id and a session key, and it locks on the cache object. Each
 * desired contact carries a bit mask of sources and leaves the map only once every bit is cleared.
 * Changes to membership can notify engine listeners with CONTACTS_CHANGED.
 */
package com.tencent.qlink.data;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.engine.QlinkEngine$Event;
import com.tencent.qlink.util.QlinkAppUtil$Log;
import com.tencent.qlink.util.QlinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DataCache;

public class QlinkDataCenter {
    /**
     * Source bits are stored as Integer values in state.sessionMap, and one contact may carry both
     * bits, e.g. 0x5.
     */
    private static final int FROM_NEARBY = 0x00000001;
    private static final int FROM_SERVER = 0x00000004;
    private static final String TAG = "QlinkDataCenter";
    /**
     * Supplies the engine for CONTACTS_CHANGED events, and the network layer and account for
     * getNbInfo.
     */
    private QlinkAppInterface appInterface = null;

    /**
     * Maps a contact to a List of QlinkMessage; the writers and searches below lock on this map.
     */
    private Map unreadMessages = null;

    /**
     * Maps a sessionId (boxed to Long) to a QlinkMessage; a second add with the same sessionId
     * keeps the first message.
     */
    private Map messageMap = null;

    //内存数据，需要同步，FriendList
    private DataCache state = null;

    //内存数据，不需要同步，本地联系人的个人资料
    private QlinkContact selfContact = null;

    //内存数据，不需要同步
    private short shortValue = 0;
    /**
     * Both short values are plain holders with no other use in this class, and reset leaves them
     * unchanged.
     */
    private short shortValue2 = 0;


   

    public QlinkDataCenter(QlinkAppInterface app) {
        appInterface = app;

        // state is created once here and never reassigned, so every synchronized (state) block
        // locks the same object.
        state = new DataCache(this);
        unreadMessages = new HashMap();
        messageMap = new HashMap();
    }


    /**
     * Writes a new random value into state.version, the same field that getRandomId returns.
     */
    public void refreshRandomId() {
        state.version = QlinkUtil.randomInt();
    }

    /**
     * Zeroes the random id and nulls the session key. It drops both desired-contact sources
     * without sending an event, so listeners are not told. selfContact is kept.
     */
    public void reset() {
        messageMap.clear();
        unreadMessages.clear();
        this.state.payload = null;
        this.state.version = 0;

        clearDesiredContactList(true, true, false);

        this.state.messageMap.clear();
    }


    //添加未接收完成的消息
    public void addUnreceivedMessage(String contact, QlinkMessage msg) {
        if (null == contact || null == msg) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "addUnRecviceMessage param=null");
            return;
        }


        // Creates the contact's list on first use so that later calls append to it. Duplicates are
        // not checked, so the same message can be stored twice.
        synchronized (unreadMessages) {
            List messages = (List) unreadMessages.get(contact);
            if (null == messages) {
                messages = new ArrayList();
                unreadMessages.put(contact, messages);
            }
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "add unrecvice message of contact:" + contact);
            messages.add(msg);
        }
    }

    /**
     * Reads without the lock and returns the live list, or null for an unknown contact, while the
     * other methods change that list under the unreadMessages lock.
     */
    public List getUnreceivedMessages(String contact) {
        return (List) unreadMessages.get(contact);
    }

    /**
     * Returns the live map itself, which is the object the methods here synchronize on.
     */
    public Map getUnreceivedMessageMap() {
        return unreadMessages;
    }

    //获取未接收完成的消息
    public QlinkMessage getUnreceivedMessage(String contact, long sessionId) {
        // Scans one contact's list and returns the first message whose sessionId matches. It
        // returns null when the contact has no list, an empty list or no match.
        synchronized (unreadMessages) {
            List messages = (List) unreadMessages.get(contact);
            if ((null == messages) || (0 >= messages.size())) {
                return null;
            }


            for (Iterator i = messages.iterator(); i.hasNext(); ) {
                QlinkMessage msg = (QlinkMessage) i.next();

                if (msg.sessionId == sessionId) {
                    return msg;
                }
            }

            return null;
        }
    }


    /**
     * Walks every contact's list in the map's iteration order and returns the first message with
     * this sessionId, or null.
     */
    public QlinkMessage findUnreceivedMessage(long sessionId) {
        List messages;
        synchronized (unreadMessages) {
            for (Iterator i1 = unreadMessages.values().iterator(); i1.hasNext(); ) {
                messages = (List) i1.next();

                if ((null == messages) || (0 >= messages.size())) {
                    continue;
                }

                for (Iterator i = messages.iterator(); i.hasNext(); ) {
                    QlinkMessage msg = (QlinkMessage) i.next();

                    if (msg.sessionId == sessionId) {
                        return msg;
                    }
                }
            }
        }

        return null;
    }

    //清除某个联系人未接收完成的消息
    public void clearUnreceivedMessages(String contact) {
        if (null == contact) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "clearUnRecviceMessage param=null");
            return;
        }

        // Empties the list before unmapping it, so a caller still holding it from
        // getUnreceivedMessages sees it empty. An unknown contact is only logged.
        synchronized (unreadMessages) {
            List messages = (List) unreadMessages.get(contact);
            if (null != messages) {
                messages.clear();
                unreadMessages.remove(contact);
            }
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "clearUnRecviceMessage contact:" + contact);
        }
    }


    //按sessionId添加消息，已存在则忽略
    public void addMessage(QlinkMessage msg) {
        if (null == msg) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "addUnRecviceMessage param=null");
            return;
        }

        // The long sessionId is autoboxed to Long here and in getMessage and removeMessage, so all
        // three use the same key type.
        synchronized (messageMap) {
            QlinkMessage m = (QlinkMessage) messageMap.get(msg.sessionId);
            if (null == m) {
                messageMap.put(msg.sessionId, msg);
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + msg.sessionId + "] addMessage.sessionid");
            } else {
                QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "[" + msg.sessionId + "] addMessage.existed sessionid");
            }
        }
    }


    public Map getMessageMap() {
        return messageMap;
    }

    //获取信息实体
    public QlinkMessage getMessage(long sessionId) {
        // Reads without the messageMap lock and returns null for an unknown sessionId.
        return (QlinkMessage) messageMap.get(sessionId);
    }

    public QlinkMessage removeMessage(long sessionId) {
        synchronized (messageMap) {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove Message.sessionid:");

            // Returns the removed message, or null when that sessionId was not stored.
            return (QlinkMessage) messageMap.remove(sessionId);
        }

    }


    //获取所有目标contact
    public List getAllDesiredContacts() {
        List contactList = new ArrayList();

        // Copies the keys into a new list under the state lock, so the caller can iterate the
        // result while the map keeps changing.
        synchronized (state) {
            for (Iterator i = state.sessionMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();

                contactList.add(entry.getKey());
            }
        }

        return contactList;
    }

    public List getServerDesiredContacts() {
        List contactList = new ArrayList();

        synchronized (state) {
            for (Iterator i = state.sessionMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();

                // Keeps entries whose mask includes FROM_SERVER: 0x5 & 0x4 = 0x4 matches, while
                // 0x1 & 0x4 = 0 does not.
                if (FROM_SERVER == (((Integer) entry.getValue()).intValue() & FROM_SERVER)) {
                    contactList.add(entry.getKey());
                }
            }
        }

        return contactList;
    }

    public List getNbDesiredContacts() {
        List contactList = new ArrayList();

        synchronized (state) {
            for (Iterator i = state.sessionMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();

                // Applies the same filter for FROM_NEARBY: 0x5 & 0x1 = 0x1 matches, while 0x4 &
                // 0x1 = 0 does not.
                if (FROM_NEARBY == (((Integer) entry.getValue()).intValue() & FROM_NEARBY)) {
                    contactList.add(entry.getKey());
                }
            }
        }

        return contactList;
    }

    /**
     * With both flags false nothing changes and no event is sent. With both true the map is
     * cleared and bClear is set even if the map was already empty, so bNoti still notifies.
     */
    public void clearDesiredContactList(boolean fromServer, boolean fromNearby, boolean bNoti) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "clearDesiredContactList... fromServer:" + fromServer + " fromNb:" + fromNearby);
        boolean bClear = false;
        if (fromServer || fromNearby) {

            synchronized (state) {
                if (fromServer && fromNearby) {
                    state.sessionMap.clear();
                    bClear = true;
                } else {
                    // Strips the chosen bit from each entry. For example, clearing the server
                    // source turns 0x5 into 0x1, which stays, and 0x4 into 0, which is removed
                    // through the iterator so that the loop remains valid.
                    for (Iterator i = state.sessionMap.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) i.next();

                        String contact = (String) entry.getKey();
                        int from = ((Integer) entry.getValue()).intValue();

                        if (fromServer) {
                            from &= ~FROM_SERVER;
                        }

                        if (fromNearby) {
                            from &= ~FROM_NEARBY;
                        }

                        entry.setValue(Integer.valueOf(from));

                        if (0 == from) {
                            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "clearDesiredContactList....contact:" + contact);
                            i.remove();

                            bClear = true;
                        }
                    }
                }
            }
        }
        // The event carries a single Boolean true. It fires only when a contact left the map or
        // the full-clear branch ran.
        if (bClear && bNoti) {
            appInterface.getEngine().notifyListeners(QlinkEngine$Event.CONTACTS_CHANGED, new Object[]{true});
        }
    }

    public void removeFromDesiredContactList(String contact, boolean fromServer, boolean fromNearby, boolean bNoti) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "removeFromDesiredContactList....contact:" + contact + " fromServer:" + fromServer + " fromNb:" + fromNearby);
        boolean bRemove = false;
        if (fromServer || fromNearby) {

            synchronized (state) {
                // A contact that is not in the map is left alone and triggers no event.
                Object obj = state.sessionMap.get(contact);
                if (null != obj) {
                    int from = ((Integer) obj).intValue();

                    if (fromServer && fromNearby) {
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "removeFromDesiredContactList....contact:" + contact);
                        state.sessionMap.remove(contact);

                        bRemove = true;
                    } else {
                        if (fromServer) {
                            from &= ~FROM_SERVER;
                        }

                        if (fromNearby) {
                            from &= ~FROM_NEARBY;
                        }

                        // The contact drops out only when no source bit remains. For example, 0x5
                        // with fromNearby becomes 0x4 and is written back.
                        if (0 == from) {
                            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "removeFromDesiredContactList....contact:" + contact);
                            state.sessionMap.remove(contact);

                            bRemove = true;
                        } else {
                            // from is autoboxed to Integer, the type that every reader of
                            // sessionMap casts values to.
                            state.sessionMap.put(contact, from);
                        }
                    }
                }
            }
        }

        if (bRemove && bNoti) {
            appInterface.getEngine().notifyListeners(QlinkEngine$Event.CONTACTS_CHANGED, new Object[]{true});
        }
    }


    public void addToDesiredContactList(String contact, boolean fromServer, boolean fromNearby, boolean bNoti) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "addToDesiredContactList....contact:" + contact + " fromServer:" + fromServer + " fromNb:" + fromNearby);

        if (null == contact) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "addToDesiredContactList param=null");
            return;
        }

        boolean bAdd = false;
        if (fromServer || fromNearby) {
            // Builds the mask to merge: both flags give 0x5, server alone gives 0x4 and nearby
            // alone gives 0x1. With both false, nothing is stored.
            int from = 0;
            if (fromServer) {
                from |= FROM_SERVER;
            }
            if (fromNearby) {
                from |= FROM_NEARBY;
            }

            synchronized (state) {
                Object obj = state.sessionMap.get(contact);
                if (null != obj) {
                    // 已存在的联系人只合并来源标志，不通知
                    state.sessionMap.put(contact, ((Integer) obj).intValue() | from);
                } else {
                    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "addToDesiredContactList....contact:" + contact);
                    state.sessionMap.put(contact, from);
                    bAdd = true;
                }
            }
        }


        // Only a first-time insertion notifies.
        if (bAdd && bNoti) {
            appInterface.getEngine().notifyListeners(QlinkEngine$Event.CONTACTS_CHANGED, new Object[]{true});
        }
    }


    // 返回 0 成功, -1 联系人已存在, -2 参数错误
    public int addContact(QlinkContact contact) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "addContact....");

        if (contact == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "addContact param=null");
            return QlinkDataCenter$RCode.RCODE_PARAM_NULL;
        }


        if (contact.getUin() == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "addContact param err");
            return QlinkDataCenter$RCode.RCODE_PARAM_NULL;
        }

        // The existence check and the insert share one state lock, so two concurrent adds of the
        // same uin cannot both return RCODE_OK.
        synchronized (state) {
            QlinkContact c = getContact(contact.getUin());
            if (null != c) {
                return QlinkDataCenter$RCode.RCODE_CONTACT_EXSITED;
            }

            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "add contact:" + contact.getUin());
            state.messageMap.put(contact.getUin(), contact);

            return QlinkDataCenter$RCode.RCODE_OK;
        }
    }


    /**
     * Looks up the contact table by uin without locking and returns null when the uin is absent.
     */
    public QlinkContact getContact(String uin) {
        return (QlinkContact) state.messageMap.get(uin);
    }

    /**
     * Returns the live contact table held in state, not a copy.
     */
    public Map getContactMap() {
        return state.messageMap;
    }

    public void removeContact(String uin) {
        // A uin that is not present returns here without logging or locking.
        if (!state.messageMap.containsKey(uin)) {
            return;
        }

        synchronized (state) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "removeContact...contact:" + uin);
            state.messageMap.remove(uin);
        }
    }

    public void clearContacts() {
        synchronized (state) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "clearContacts...:");
            state.messageMap.clear();
        }
    }


    public QlinkNbInfo getNbInfo() {
        // Writes the current account into the uin field of the object the network layer returns,
        // then hands back that same object.
        QlinkNbInfo qNI = (appInterface.getNetwork()).getNbInfo();
        qNI.uin = appInterface.getAccount();

        return qNI;
    }

    public QlinkContact getSelfContact() {
        // Built once, on the first call, from the current uin. The nickname falls back to the uin
        // when getNickName gives null, and the profile's own uin argument is null. The cached
        // contact survives reset.
        if (null == selfContact) {
            String uin = QlinkAppInterface.APP.getCurrentUin();
            selfContact = new QlinkContact(uin);

            String str = QlinkAppInterface.APP.getNickName(uin);
            QlinkUsrProfile profile;
            if (null != str) {
                profile = new QlinkUsrProfile(str, 0, 0, null, 0, null, null);
            } else {
                profile = new QlinkUsrProfile(uin, 0, 0, null, 0, null, null);
            }

            selfContact.setUsrProfile(profile);
        }

        return selfContact;
    }

    /**
     * The random id and session key live in state.version and state.payload; reset sets them to 0
     * and null.
     */
    public int getRandomId() {
        return state.version;
    }

    public void setRandomId(int randomId) {
        state.version = randomId;
    }

    /**
     * Returns the stored array itself, so writing into it changes the held key.
     */
    public byte[] getSessionKey() {
        return state.payload;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.state.payload = sessionKey;
    }

    public short getShortValue() {
        return shortValue;
    }

    public void setShortValue(short shortValue) {
        this.shortValue = shortValue;
    }

    public short getShortValue2() {
        return shortValue2;
    }

    public void setShortValue2(short shortValue2) {
        this.shortValue2 = shortValue2;
    }
}
