/*
 * Keeps the data center's contact table in step with two discovery channels: a server user-list
 * query sent through the signal manager, and nearby broadcasts to the addresses the network layer
 * finds on Wi‑Fi or a hotspot. It also runs per-contact judge requests that decide whether a peer
 * can be reached. Each server call returns a request sequence that is stored in
 * pendingUserListReqs or pendingJudgeReqs. The matching callback removes that entry, reports
 * statistics, updates contacts and notifies engine listeners. java.util.Timer instances re-fetch
 * the list periodically, after a network change, and while judges wait. Avatars are requested by
 * broadcast and answered through a receiver that registerReceivers installs.
 */
package com.tencent.qlink.core.contactmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.mobileqq.app.QQAppInterface;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.network.QlinkNetwork;
import com.tencent.qlink.core.network.QlinkNetwork$NbyAddr;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgr;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.data.QlinkNbInfo;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkUsrProfile;
import com.tencent.qlink.data.QlinkUsrProfileEx;
import com.tencent.qlink.engine.QlinkEngine$Event;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qlink.util.QlinkUtil;

import cooperation.qlink.QLAndQQStructDef;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.AvatarBroadcastReceiver;
import unnamed.GetUserListCallback;
import unnamed.UpdateUserListTask;
import unnamed.ApplyJudgeCallback;
import unnamed.UndecidedJudgeWaitTask;
import unnamed.DelayGetUserListTask;
import unnamed.JudgeRequest;
import unnamed.UinTimeInfo;
import unnamed.ContactFlagSets;
import unnamed.NbyContactsHelloMgr;
import unnamed.NbyReceiveCallback;

public class QlinkContactMgr {
    private static final String TAG = "QlinkContactMgr";

    /**
     * Created and registered with the signal manager in the constructor, holding this manager so
     * that received signals can be routed back into it.
     */
    private NbyReceiveCallback networkListener = null;

    /**
     * Request action that requestAvatars broadcasts; the receiver installed by registAllReceiver
     * filters only on the response action below.
     */
    public static final String ACTION_LOAD_AVATAR_IMAGE = "com.tencent.qqhead.getheadreq";
    public static final String ACTION_RECEIVE_AVATAR_IMAGE = "com.tencent.qqhead.getheadresp";
    public static final String PARAM_AVATAR_PATH_LIST = "headPathList";
    /**
     * Extra key under which requestAvatars stores the ArrayList of uins in the request bundle.
     */
    public static final String PARAM_UIN_LIST = "uinList";

    /**
     * Replaced rather than reused on every start, because a java.util.Timer that has been
     * cancelled throws IllegalStateException when asked to schedule again.
     */
    private Timer updateUserListTimer = new Timer();
    /**
     * Set true by startUpdateUserListTimer and false by stopUpdateUserListTimer. The failure
     * branch of OnGetUserList reads it so that a failed fetch does not replace a refresh that is
     * already scheduled.
     */
    public boolean updateUserListTimerRunning  = false;

    /**
     * Null while no undecided-judge poller runs, so the null check doubles as the running test;
     * start creates it once and stop cancels it and nulls it again.
     */
    private Timer undecidedJudgeTimer = null;

    /**
     * Twenty seconds in milliseconds, like the two judge timeouts below; only
     * DEFAULT_GETUSERLIST_INTERVAL is in seconds.
     */
    public static final long NBY_HELLO_INTERVAL = 20 * 1000; 
    /**
     * 90 000 ms: the deadline applyJudgeContact gives a judge request when the server accepted it,
     * measured from the moment it was sent.
     */
    public static final long AIO_JUDGE_MAX_TIME_OUT = 90 * 1000; 
    /**
     * 8 000 ms: the shorter deadline used when no server request went out and only the nearby
     * broadcast can judge the contact.
     */
    public static final long AIO_JUST_NBY_JUDGE_MAX_TIME_OUT = 8 * 1000;      
    /**
     * In seconds: startUpdateUserListTimer multiplies by 1000, so after a failed fetch the retry
     * runs 60 000 ms later.
     */
    public static final long DEFAULT_GETUSERLIST_INTERVAL = 60;

    public QlinkAppInterface appInterface = null;
    
    /**
     * Contact uin to its current JudgeRequest. Writers lock on the map itself. A reply is
     * delivered only while its contact is here and the reqSeq matches, so removing an entry ends
     * that judge.
     */
    public Map aioJudgingMap = new HashMap();
    
    /**
     * Hello manager whose timer is started whenever a contact gains a nearby address (nbmc
     * discovery, file transfer, gateway match).
     */
    private NbyContactsHelloMgr contactNotifier = null;

    private Timer searchTimer = new Timer();
    /**
     * Holds the one-shot list fetch that follows a network change; like the update timer, it is
     * rebuilt after every cancel.
     */
    private Timer delayGetUsrLstTimer = new Timer();

    /**
     * Null means not registered; registAllReceiver and unregisterAllReceiver use this to stay
     * idempotent.
     */
    private BroadcastReceiver avatarReceiver = null;
    
    /**
     * Sequence of the newest server list request. OnGetUserList acts only on a reply carrying this
     * value, or on any reply while it is still 0, so a reply to an older request is ignored.
     */
    private int lastGetUserListReqSeq = 0;
    
    /**
     * Nearby searches made in the current session. It is reset by searchContactsActive and
     * exitNby, and reportSearchResultOnExitNby uses it to decide whether a nearby failure is
     * reported.
     */
    private int nbmcSearchCount = 0;

    //<reqseq --> pendingtime>
    private Map pendingUserListReqs = new HashMap();
    //<reqseq --> UinTimeInfo>
    public Map pendingJudgeReqs = new HashMap();

    /**
     * Four uin sets filled as contacts become desired (nearby, server type 0, 1, 2). They are
     * counted and emptied by reportSearchResultOnExitNby; access locks on this object.
     */
    private ContactFlagSets desiredContactSets = new ContactFlagSets();

    /**
     * Registers the receive callback at once; the avatar broadcast receiver is not registered here
     * and needs registerReceivers.
     */
    public QlinkContactMgr(QlinkAppInterface anpInterface) {
        this.appInterface = anpInterface;
        networkListener = new NbyReceiveCallback(this);
        appInterface.getSignalMgr().addReceiveCallback(networkListener);
        contactNotifier = new NbyContactsHelloMgr(this);
    }

    /**
     * Needed before avatar responses can be received; a second call only logs a warning.
     */
    public void registerReceivers() {
        registAllReceiver(appInterface.getAppContext());
    }

    public void unregisterReceivers() {
        unregisterAllReceiver(appInterface.getAppContext());
    }

    /**
     * Unregisters through the application context and nulls the field, so a repeated call does
     * nothing and a later registerReceivers installs a fresh receiver.
     */
    private void unregisterAllReceiver(Context text) {
        if (avatarReceiver != null) {
            appInterface.getAppContext().unregisterReceiver(avatarReceiver);

            avatarReceiver = null;
        }
    }

    /**
     * The filter holds only the response action, so the receiver sees avatar replies but not the
     * requests this class broadcasts.
     */
    private void registAllReceiver(Context text) {
        if (avatarReceiver != null) {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "avatarBroadcastReceiver has registered");
        } else {
            avatarReceiver = new AvatarBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();

            filter.addAction(ACTION_RECEIVE_AVATAR_IMAGE);
            text.registerReceiver(avatarReceiver, filter);
        }

    }

    /**
     * Asks for avatars by broadcast with no permission; results come back asynchronously through
     * the receiver, not through a return value.
     */
    public void requestAvatars(ArrayList<String> uinList) {
        Bundle data = new Bundle();
        data.putStringArrayList(QlinkContactMgr.PARAM_UIN_LIST, uinList);

        sendBroadcast(QlinkContactMgr.ACTION_LOAD_AVATAR_IMAGE, null, data);
    }

    /**
     * A null or empty action sends nothing. A null bundle sends the intent without extras, and a
     * null permission lets any registered receiver get it.
     */
    public void sendBroadcast(String action, String permission, Bundle data) {
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent();
            intent.setAction(action);
            if (data != null) {
                intent.putExtras(data);
            }

            appInterface.getAppContext().sendBroadcast(intent, permission);
        }
    }

    /**
     * Starts a fresh search session: it swaps in a new random session id, reports the scan start,
     * then runs searchContacts. It always returns true, even when neither channel could send.
     */
    public boolean searchContactsActive() {
        // random session id
        int oldSessionId = appInterface.getDataCenter().getRandomId();
        int newSessionId = QlinkUtil.randomInt();
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "searchContactsActive change sessionid:" + oldSessionId + " -> " + newSessionId);
        // Stored first so the report below and every later getUserList and exitNbyFromSrv carry
        // the new id.
        appInterface.getDataCenter().setRandomId(newSessionId);

        // report
        int contactSessionId = appInterface.getDataCenter().getRandomId();
        // Zeroed before searchContacts, whose nearby step increments it again when on Wi-Fi or a
        // hotspot.
        nbmcSearchCount = 0;
        QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(
                true, 0, 1, contactSessionId, 0, null, 0, 0, 0, 0, 0, 0, null));

        searchContacts();

        return true;
    }

    /**
     * Clears every desired list and resets server info on all contacts. It then searches both
     * channels: the nearby broadcast first, then the server request. Results arrive later through
     * callbacks, and the return value is always true.
     */
    public boolean searchContacts() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "start searchContacts...");

        appInterface.getDataCenter().clearDesiredContactList(true, true, true);

        //reset
        clearContactsSomeInfo(false, false, true, false, true);

        // broad nby msg
        getUserListByNbmc();

        getUserList();

        return true;
    }

    /**
     * The keys are a comma-separated list of uins; gives, in the list's order, those that are
     * among the desired contacts.
     */
    public List searchContacts(String keyListString) {
        // A null or empty key string returns an empty list without reading the data center.
        List result = new ArrayList();
        if (TextUtils.isEmpty(keyListString)) {
            return result;
        }
        List desired = appInterface.getDataCenter().getAllDesiredContacts();
        // split does not trim, so " 12" does not match "12". A key listed twice is added twice:
        // "5,7,5" with only 5 desired gives [5, 5].
        for (String key : keyListString.split(",")) {
            if (desired.contains(key)) {
                result.add(key);
            }
        }
        return result;
    }
    
    /**
     * Each boolean selects one kind of per-contact data to clear. The last flag only matters with
     * getUserReason: true picks resetServerInfo, false picks clearServerInfo. Null map values are
     * skipped, and a null or empty map does nothing.
     */
    public void clearContactsSomeInfo(boolean findReason, boolean judgeReason, boolean getUserReason, boolean broadCastReason, boolean isSearchActive) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "clearContactsSomeInfo. fromAioMsg:" + findReason + " fromAioJudge" + judgeReason
                                               + " fromServer" + getUserReason + " fromNby" + broadCastReason + " startServerAge" + isSearchActive);
        
        Map contactsGlobalableMap = appInterface.getDataCenter().getContactMap();
        if (contactsGlobalableMap != null && contactsGlobalableMap.size() > 0) {            
            for (Iterator it = contactsGlobalableMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getValue() != null) {  
                    if (findReason) {
                        ((QlinkContact)entry.getValue()).clearAioMsgInfo();
                    }
                    if (judgeReason) {
                        ((QlinkContact)entry.getValue()).clearAioJudgeInfo();
                    }
                    // searchContacts and exitNby pass getUserReason and isSearchActive both true,
                    // so they take the resetServerInfo path; the nearby clear paths pass false for
                    // getUserReason and never reach it.
                    if (getUserReason) {
                        if (isSearchActive) {
                            ((QlinkContact)entry.getValue()).resetServerInfo();
                        } else {
                            ((QlinkContact)entry.getValue()).clearServerInfo();
                        }
                    }
                    if (broadCastReason) {
                        ((QlinkContact)entry.getValue()).clearNbyInfo();
                    }
                }
            }
        }
    }
    
    /**
     * Clears only the same-network message info on each non-null contact, leaving the other
     * message, judge, server and nearby data alone.
     */
    public void clearSameNetAioMsgInfos() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "clearSameNetAioMsgInfos.");

        Map contactsGlobalableMap = appInterface.getDataCenter().getContactMap();
        if (contactsGlobalableMap != null && contactsGlobalableMap.size() > 0) {
            for (Iterator it = contactsGlobalableMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getValue() != null) {
                    ((QlinkContact)entry.getValue()).clearSameNetAioMsgInfo();
                }
            }
        }
    }

    /**
     * Walks every desired contact and removes those whose same-net flag is 0. A uin the data
     * center has no contact for is left in the list.
     */
    public void removeSameNetDesiredContactsFromServer() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "removeSameNetDesiredContactsFromServer.");

        List desiredContactList = appInterface.getDataCenter().getAllDesiredContacts();
        Iterator it = desiredContactList.iterator();

        while (it.hasNext()) {
            String contact = (String) it.next();
            QlinkContact con = appInterface.getDataCenter().getContact(contact);
            if (con != null) {
                if (con.getSameNetFlag() == 0) {
                    appInterface.getDataCenter().removeFromDesiredContactList(contact, true, false, true);
                }
            }
        }
    }

    /**
     * Returns true only when the signal manager issued a request. With no connection it returns
     * false without reporting or notifying. When the request cannot be issued, listeners get
     * ERR_GET_FAILED at once and the desired list is cleared.
     */
    public final boolean getUserList() {
        boolean bResult = false;

        if (!appInterface.getNetwork().isNetworkConnected()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "getUserList. network is disconnected");
        } else {
            QlinkNbInfo nbInfo = appInterface.getDataCenter().getNbInfo();

            // The session id from searchContactsActive and the session key saved from the last
            // successful response travel with the request; the cookie may be null before any
            // response.
            int sessionId = appInterface.getDataCenter().getRandomId();
            byte[] cookie = appInterface.getDataCenter().getSessionKey();
            // report
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(
                    true, 1, 1, sessionId, 0, null, 0, 0, 0, 0, 0, 0, null));

            int reqSeq = appInterface.getSignalMgr().getUserList(nbInfo, sessionId, cookie, new GetUserListCallback(this));
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "getUserList. reqseq:" + reqSeq + " LastGetUserListReqSeq:" + lastGetUserListReqSeq
                                                        + "nbInfo: {" + nbInfo.toString() + "} contactSessionId:" + sessionId + " cookice len:" + (cookie != null ? cookie.length : 0));
            // A sequence of 0 means no request went out, so no callback will come. The failure is
            // reported, the desired list cleared and listeners told here instead.
            if (reqSeq == 0) {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "getUserList. invaild reqseq:");
                // 取命令失败，置全部为不期望
                QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(
                        false, 1, -40, sessionId, 100, "信令传输失败", 0, 0, 0, 0, 0, 0, null));
                appInterface.getDataCenter().clearDesiredContactList(true, false, true);

                appInterface.getEngine().notifyListeners(QlinkEngine$Event.GET_USERLIST_RESULT_FROM_SERVER, new Object[] {QlinkConstants.GetUserListResult.ERR_GET_FAILED, null});
            } else {
                // Recorded so the reply is reported exactly once, and so lastGetUserListReqSeq
                // makes any reply to an older request be ignored.
                addPendingUserListReq(reqSeq);

                lastGetUserListReqSeq = reqSeq;

                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * Callback for the request made in getUserList. It reports first, then acts only on the newest
     * request. On success it rebuilds the server-side desired contacts, stores the returned
     * session key and reschedules the refresh. On failure it clears the list and, if connected,
     * schedules a 60 s retry.
     */
    public final void OnGetUserList(boolean bSuccess, String strResult, List<QlinkUsrProfileEx> dataList, int contactSessionid, int interval, byte[] cookie, int reqSeq) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "onGetUserList bSuccess[" + bSuccess + "] sessonid[" + contactSessionid + "] updateInterval[" + interval + "] reqSeq[" 
                                                               + reqSeq + "] LastGetUserListReqSeq[" + lastGetUserListReqSeq + "]" + "num[" + (dataList != null ? dataList.size() : 0) + "]");
        
        // Placed before the guards so the pending entry is removed and statistics are sent even
        // for a reply that is then dropped.
        reportServerGetUsrLstResult(bSuccess, strResult, dataList, contactSessionid, reqSeq);
        
        // The reply is applied only while getEngine().isExiting() returns true; otherwise it is
        // logged and dropped, after the report above has already been made.
        if (!appInterface.getEngine().isExiting()) {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "onGetUserList. but is not desired mode. return!!!");
        } else if (lastGetUserListReqSeq == 0 || lastGetUserListReqSeq == reqSeq) {
            if (bSuccess) {
                List<String> getWantedOnesUinList = new ArrayList<String>();
                if (dataList != null && dataList.size() > 0) {
                    // The server-side desired entries are cleared once before the loop, then
                    // rebuilt from this reply, so uins from an earlier reply do not linger.
                    appInterface.getDataCenter().clearDesiredContactList(true, false, false);
                    
                    Iterator<QlinkUsrProfileEx> it = dataList.iterator();
                    
                    while (it.hasNext()) {
                        QlinkUsrProfileEx profile = it.next();
                        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "--->onGetUserList find contact:" + profile.getUin());
                        
                        discoverContactFromServer(profile);
                        getWantedOnesUinList.add(profile.getUin());
                        // The profile type is passed on as the report bucket: types 0, 1 and 2 go
                        // to the ip, pending and done sets, and other types are not collected.
                        markDesiredContactFromServer(profile.getUin(), profile.getProfileType(), false);                        
                        // Face bytes, when present, are handed with the current and peer uins to
                        // the proxy singleton; an empty array is skipped like null.
                        byte[] face = profile.getProfile() != null ? profile.getProfile().getFaceData() : null;
                        if (face != null && face.length > 0) {
                            QlinkProxyForQQ.getInstance().dispatchEvent(
                                    QlinkProxyForQQ$Method.Ql2QQSetTempSessionSign, new Object[] {appInterface.getCurrentUin(), profile.getUin(), face});
                        }
                    }    
                    
                    //notify UI            
                    appInterface.getEngine().notifyListeners(QlinkEngine$Event.CONTACTS_CHANGED, new Object[] { Boolean.valueOf(true) });
                    appInterface.getEngine().notifyListeners(QlinkEngine$Event.GET_USERLIST_RESULT_FROM_SERVER, new Object[] {QlinkConstants.GetUserListResult.HAVE_CONTACT, null});
                    
                } else {
                    // An empty or null list is a successful "no contact" answer, and strResult is
                    // passed to listeners with it.
                    appInterface.getDataCenter().clearDesiredContactList(true, false, true);                    
                    appInterface.getEngine().notifyListeners(QlinkEngine$Event.GET_USERLIST_RESULT_FROM_SERVER, new Object[] {QlinkConstants.GetUserListResult.NO_ANY_CONTACT, strResult});
                }
                
                // With no data the list is empty, so every contact marked as from the server has
                // its server info reset. With data, only the contacts missing from this reply are
                // reset.
                this.removeFromServerInfoWhenGetUserList(getWantedOnesUinList);
                // A null cookie keeps the previous session key rather than clearing it.
                if (cookie != null) {
                    appInterface.getDataCenter().setSessionKey(cookie);
                } else {
                    QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onGetUserList cookice = null");
                }

                // An interval of 0 leaves the current refresh schedule untouched; any other value,
                // in seconds, replaces it.
                if (interval != 0) {
                    startUpdateUserListTimer(interval);
                }
            } else {
                appInterface.getDataCenter().clearDesiredContactList(true, false, true);

                appInterface.getEngine().notifyListeners(QlinkEngine$Event.GET_USERLIST_RESULT_FROM_SERVER, new Object[] {QlinkConstants.GetUserListResult.ERR_GET_FAILED, null});
                // The retry is skipped when offline or when a refresh is already scheduled, so
                // repeated failures do not stack timers.
                if (appInterface.getNetwork().isNetworkConnected() && !isUpdateUserListTimerRunning()) {
                    QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onGetUserList failed. start default UpdateUserListTimer...");
                    startUpdateUserListTimer(DEFAULT_GETUSERLIST_INTERVAL);
                }
            }
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "onGetUserList. no last getUserList. return!!!");
        }
    }
    
    /**
     * Broadcasts a search to every known nearby address, but only on Wi-Fi or with the device's
     * hotspot on. Each successful broadcast increments nbmcSearchCount and reports a start on
     * channel 2.
     */
    public final void getUserListByNbmc() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "getUserListByNbmc...");
        
        QlinkNetworkInfo networkInfo = appInterface.getNetwork().getNetworkInfo();
        if (networkInfo != null) {
            if (QlinkConstants.NetworkType.WIFI != networkInfo.type && !appInterface.getNetwork().isWifiApEnabled()) {
                QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "getUserListByNbmc failed. not wifi or wifiap!!");
            } else {
                // Sniffing is restarted before the broadcast so newly reachable addresses can be
                // picked up; the broadcast itself uses the address list as it stands now.
                appInterface.getNetwork().restartSniffingIfConnected();
                searchContactsByNbmc();

                nbmcSearchCount++;

                // report
                int contactSessionId = appInterface.getDataCenter().getRandomId();
                QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(
                        true, 2, 1, contactSessionId, 0, null, 0, 0, 0, 0, 0, 0, null));
            }
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "getUserListByNbmc failed. not netInfo!!");
        }
    }

    /**
     * Example: the reply lists [A], and the map holds server contacts A and B plus nearby-only C.
     * B is reset; A is kept, and C is untouched because isFromServer is false.
     */
    public void removeFromServerInfoWhenGetUserList(List<String> uinList) {
        Map contactsGlobalableMap = appInterface.getDataCenter().getContactMap();

        if (contactsGlobalableMap != null && contactsGlobalableMap.size() > 0) {
            Iterator it = contactsGlobalableMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, QlinkContact> entry = (Map.Entry) it.next();
                QlinkContact ct = entry.getValue();
                if (ct.isFromServer() && !uinList.contains(ct.getUin())) {
                    QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "removeFromServerInfoWhenGetUserList contact:" + ct.getUin());
                    ct.resetServerInfo();
                }
            }
        }
    }
    
    /**
     * Order matters. The search report runs first because it reads and then empties
     * desiredContactSets. Exit notices go to the server and to nearby peers before the refresh
     * timer stops and contact state is cleared.
     */
    public void exitNby() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "exitNby...");
        //report
        reportSearchResultOnExitNby();

        exitNbyFromSrv();
        exitNbyFromNb();
        
        //stop timers
        stopUpdateUserListTimer();

        // Passing true for both getUserReason and isSearchActive resets server info on every
        // contact.
        clearContactsSomeInfo(false, false, true, false, true);
        
        // Clears the desired lists with the third flag false, unlike searchContacts, which passes
        // true for all three.
        appInterface.getDataCenter().clearDesiredContactList(true, true, false);

        nbmcSearchCount = 0;
    }

    /**
     * Sends an exit command (type 1) to the stored IP and port of each nearby desired contact; a
     * uin with no contact is only logged.
     */
    private void exitNbyFromNb() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "exitNbyFromNb...");
        List desiredContactList = appInterface.getDataCenter().getNbDesiredContacts();
        Iterator it = desiredContactList.iterator();

        while (it.hasNext()) {
            String contact = (String) it.next();
            QlinkContact con = appInterface.getDataCenter().getContact(contact);

            if (con != null) {
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "exitNbyFromNb -> ip:" + QlinkNetworkUtil.intToStringIP(con.getIp())
                        + " port" + con.getPort() + " contact:" + contact);
                // The account must be a decimal string, since Long.parseLong throws
                // NumberFormatException otherwise.
                appInterface.getSignalMgr().sendNbyCmd(con.getIp(), con.getPort(), 1,
                        Long.parseLong(appInterface.getAccount()), 0);
            } else {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "exitNbyFromNb. not find contact:" + contact);
            }
        }
    }

    /**
     * Tells the server that the current session leaves, using the same session id and nearby info
     * as the list requests; no callback is passed.
     */
    public final void exitNbyFromSrv() {
        int contactSessionid = appInterface.getDataCenter().getRandomId();
        QlinkNbInfo nbInfo = appInterface.getDataCenter().getNbInfo();

        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "exitNbyFromSrv... SessionId:" + contactSessionid + " nbinfo:{" + nbInfo.toString() + "}");
        appInterface.getSignalMgr().exitNby(contactSessionid, nbInfo, null);
    }
    
    /**
     * Synchronized with stop so that cancel, replace and schedule happen as one step. The task
     * runs once after seconds × 1000 ms; for example 60 gives 60 000 ms.
     */
    private synchronized void startUpdateUserListTimer(long seconds) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "startUpdateUserListTimer... interval:" + seconds + "(s)");
        updateUserListTimer.cancel();
        updateUserListTimer = new Timer();
        updateUserListTimerRunning = true;
        updateUserListTimer.schedule(new UpdateUserListTask(this), seconds * 1000);
    }

    /**
     * Cancels without creating a new Timer; the next start builds one, because a cancelled Timer
     * cannot schedule again.
     */
    private synchronized void stopUpdateUserListTimer() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "startUpdateUserListTimer");
        updateUserListTimer.cancel();
        updateUserListTimerRunning = false;
    }

    private boolean isUpdateUserListTimerRunning() {
        return this.updateUserListTimerRunning;
    }

    /**
     * Starts a judge for one contact over the server, the nearby broadcast, or both. Returns true
     * when the request is pending and JUDGEING_ASK_WAITING was sent; returns false, after
     * notifying JUDGE_RESULT, when offline or when neither channel can be used. A null contact
     * returns false with no notification.
     */
    public boolean applyJudgeContact(String contact) {
        boolean bResult = false;

        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "start applyJudgeContact contact:" + contact);
                
        if (contact == null) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "applyJudgeContact contact = null");
        } else {
            // report
            QlinkUtil.reportNbFileContactArbitrate(new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(
                    true, 1, 100, null, 0, null));
            if (!appInterface.getNetwork().isNetworkConnected()) {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "applyJudgeContact. network is disconnected. contact[" + contact + "]");
                // report
                QlinkUtil.reportNbFileContactArbitrate(new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(
                        false, -40, 100, "网络不可用", 0, null));
                appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT, new Object[] { contact, Boolean.valueOf(false), QlinkConstants.JudgeResult.JUDGE_NO_NET, null, 0, null });
            } else {
                // Drops any earlier request for this contact first, so a late reply to it no
                // longer matches the cached reqSeq and is never delivered.
                removeCacheAioJudgeingInfo(contact);
                
                QlinkNbInfo nbInfo = appInterface.getDataCenter().getNbInfo();

                int reqSeq = appInterface.getSignalMgr().applyJudge(nbInfo, Long.parseLong(contact), new ApplyJudgeCallback(this));
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "applyJudgeContact contact[" + contact + "] reqSeq[" + reqSeq + "] nbInfo: {" + nbInfo.toString() + "}");
                // Deadline for a server judge: sent at t gives t + 90 000 ms, later replaced if
                // the server answers UNDECIDED.
                long curTimee = System.currentTimeMillis();
                long maxTimeOut = curTimee + AIO_JUDGE_MAX_TIME_OUT;
                if (0 == reqSeq) {
                    QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "applyJudgeContact. invaild reqseq and server judge failed. contact[" + contact + "]");
                }
                
                // Nearby judging is possible only on Wi-Fi or with the device's hotspot on; a null
                // network info counts as neither.
                boolean bNeedNbmcBroadcamt = false;
                QlinkNetworkInfo netInfo = appInterface.getNetwork().getNetworkInfo();
                if (netInfo != null) {
                    if (QlinkConstants.NetworkType.WIFI == netInfo.type || appInterface.getNetwork().isWifiApEnabled()) {
                        bNeedNbmcBroadcamt = true;
                    }
                }
                
                // Fails only when both channels are out: the server request was not issued and
                // nearby broadcast is unavailable.
                if (0 == reqSeq && !bNeedNbmcBroadcamt) {
                    QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "applyJudgeContact. server judge failed and not need run nbyjudge.JUDGE FAILED!! contact[" + contact + "]");
                    // report
                    QlinkUtil.reportNbFileContactArbitrate(new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(
                            false, -40, 100, "网络不可用", 0, null));     
                    appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT,new Object[] { contact, Boolean.valueOf(false), QlinkConstants.JudgeResult.JUDGE_RETURN_FAILED, null, 0, null });
                } else {
                    // No server request but nearby is possible: a fresh command sequence stands in
                    // as the key, and the deadline shrinks to 8 000 ms.
                    if (0 == reqSeq && bNeedNbmcBroadcamt) {
                        maxTimeOut = System.currentTimeMillis() + AIO_JUST_NBY_JUDGE_MAX_TIME_OUT;
                        reqSeq = QlinkSignalMgr.getNewCmdSeq();
                    }
                    // The request is cached and recorded as pending before any broadcast goes out,
                    // so a quick nearby reply finds both entries.
                    cacheAioJudgeingInfo(contact, new JudgeRequest(this, reqSeq, maxTimeOut));
                    addPendingJudgeReq(reqSeq, new UinTimeInfo(this, contact, maxTimeOut));
                    
                    // Starts the 3 s poller only if none is running; all pending judges share it.
                    startUndecidedJudgeWaitTimer();
                    
                    if (bNeedNbmcBroadcamt) {
                        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "applyJudgeContact applyJudgeContactByNbmc [" + contact + "]");
                        applyJudgeContactByNbmc(contact);
                    }
                    
                    appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGEING_ASK_WAITING, new Object[] { contact });
                    
                    bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * Callback for applyJudgeContact's server request. An UNDECIDED result pushes the pending
     * deadline out by the server's timeout. Other results are reported and removed from
     * pendingJudgeReqs. Listeners hear a final result only while the cached request for the
     * contact carries the same reqSeq.
     */
    public final void OnAIOJudgeResult(boolean bSuccess, String contact, int result, String WifiSsid, int ytime, int timeout, String straddr, int reqSeq) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult contact[" + contact + "] resut[" + result + "] ssid:[" + WifiSsid + "] apTimeout:[" + ytime + "] timeout:["
                + timeout + "] reqSeq[" + reqSeq + "]] bSuccess["+bSuccess+"]");
        // Example: an UNDECIDED reply with timeout 30 sets the pending deadline to now + 30 000
        // ms. A timeout of 0 keeps the earlier deadline, and an unknown reqSeq is ignored.
        if (QlinkConstants.JudgeResult.UNDECIDED == result) {  
            synchronized (this.pendingJudgeReqs) {
                UinTimeInfo uinTimeInfo = (UinTimeInfo) this.pendingJudgeReqs.get(reqSeq);
                if (uinTimeInfo != null) {
                    if (0 != timeout) {
                        uinTimeInfo.timeStamp = System.currentTimeMillis() + timeout * 1000; // 记下超时时间                        
                    } 
                }
            }
            
        } else {
            // A failed reply passes "_judgeresultfailed" as its message, since straddr is used
            // only on success.
            OnJudgeResultFromSvr(bSuccess, result, (bSuccess ? straddr : "_judgeresultfailed"), reqSeq);
        }

        // A failure of any kind, UNDECIDED included, ends the judge with JUDGE_RETURN_FAILED, but
        // only when the reply belongs to the contact's current request.
        if (!bSuccess) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult contact[" + contact + "] reqSeq[" + reqSeq + "]] bSuccess["+bSuccess+"]");
            //错误处理
            JudgeRequest judgRequest = getAioJudgeingInfo(contact);
            if (null != judgRequest && reqSeq == judgRequest.reqSeq) {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult failed. notify judge result");
                removeCacheAioJudgeingInfo(contact);
                appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT, new Object[] { contact, Boolean.valueOf(false), QlinkConstants.JudgeResult.JUDGE_RETURN_FAILED, null, 0, null });
            }
        } else {            
            if (QlinkConstants.JudgeResult.UNDECIDED == result) {
                JudgeRequest judgRequest = getAioJudgeingInfo(contact);
                if (null != judgRequest) {
                    if (reqSeq == judgRequest.reqSeq) {
                        // The judge stays open. Unlike the pending deadline above, reqTime is set
                        // even when timeout is 0, which makes it now.
                        judgRequest.reqType = QlinkConstants.JudgeResult.UNDECIDED;
                        judgRequest.reqTime = System.currentTimeMillis() + timeout * 1000;
                    } else {
                        QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult not cur Id:" + judgRequest.reqSeq + " contact[" + contact + "] resut[" + result + "] ssid:["
                                + WifiSsid + "] timeout:[" + timeout + "] reqSeq[" + reqSeq + "]");
                    }
                } else {
                    QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult but end.contact[" + contact + "] resut[" + result + "] ssid:["
                            + WifiSsid + "] timeout:[" + timeout + "] reqSeq[" + reqSeq + "]");
                }
            } else {
                // 更新清单
                if (QlinkConstants.JudgeResult.SAME_NET == result || QlinkConstants.JudgeResult.CREATE_WIFIAP == result || QlinkConstants.JudgeResult.CONNECT_WIFIAP == result) {
                    // Only the three reachable outcomes are written to the contact, which is
                    // created if missing. Unsupported outcomes are still delivered below but leave
                    // contact data as it was.
                    QlinkContact con = appInterface.getDataCenter().getContact(contact);
                    if (con != null) {
                        QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult had find contact[" + contact + "]");
                        con.setJudgeResult(result, WifiSsid, ytime);
                    } else {
                        QlinkContact newcon = new QlinkContact(contact);
                        newcon.setJudgeResult(result, WifiSsid, ytime);
                        appInterface.getDataCenter().addContact(newcon);
                    }
                }

                JudgeRequest judgRequest = getAioJudgeingInfo(contact);
                if (null != judgRequest) {
                    // A matching reply ends the judge: the cache entry is removed before listeners
                    // get success with the result code, SSID and peer address.
                    if (reqSeq == judgRequest.reqSeq) {
                        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult contact[" + contact + "] resut[" + result + "] ssid[" + WifiSsid + "notify judge result");
                        removeCacheAioJudgeingInfo(contact);
                        appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT, new Object[] { contact, Boolean.valueOf(true), result, WifiSsid, 0, straddr });
                    } else {
                        QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "OnAIOJudgeResult not cur Id:" + judgRequest.reqSeq 
                                + "contact[" + contact + "] resut[" + result + "] ssid[" + WifiSsid + "] reqSeq[" + reqSeq + "]");
                    }
                }
            }
        }
    }

    /**
     * Plain lookup by uin, returning null when no judge is running for the contact.
     */
    public final JudgeRequest getAioJudgeingInfo(String contact) {
        JudgeRequest JudgeRequest = null;
        JudgeRequest = (JudgeRequest) aioJudgingMap.get(contact);
        return JudgeRequest;
    }
    
    /**
     * Both arguments are required; with either one null nothing is cached and only an error is
     * logged.
     */
    private void cacheAioJudgeingInfo(String contact, JudgeRequest JudgeRequest) {
        if (contact != null && JudgeRequest != null) {
            synchronized (aioJudgingMap) {
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "cacheAioJudgeingInfo contact:" + contact);
                aioJudgingMap.put(contact, JudgeRequest);
            }
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "cacheAioJudgeStatus param = null");
        }
    }

    /**
     * Safe to call for a contact with no entry; the removal simply finds nothing.
     */
    public void removeCacheAioJudgeingInfo(String contact) {
        synchronized (aioJudgingMap) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "removeCacheAioJudgeingInfo contact:" + contact);
            aioJudgingMap.remove(contact);
        }
    }
    
    /**
     * Synchronized with stop so at most one poller exists. The first run is immediate (delay 0)
     * and later runs follow every 3 000 ms until stopped.
     */
    private synchronized void startUndecidedJudgeWaitTimer() {
        if (undecidedJudgeTimer == null) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "startUndecidedJudgeWaitTimer");
            undecidedJudgeTimer = new Timer();
            undecidedJudgeTimer.schedule(new UndecidedJudgeWaitTask(this), 0, 3000);
        }
    }

    /**
     * Cancels and nulls the poller so the next judge can start a new one.
     */
    public final synchronized void stopUndecidedJudgeWaitTimer() {
        if (undecidedJudgeTimer != null) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "stopUpdateUserListTimer");
            undecidedJudgeTimer.cancel();
            undecidedJudgeTimer = null;
        }
    }

    /**
     * Sends one search carrying the self profile to each nearby address; the SparseArray key is
     * the IPv4 address as an int. With no addresses, nothing is sent.
     */
    private void searchContactsByNbmc() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "searchContactsByNbmc");
        SparseArray nbyAddrs = appInterface.getNetwork().getNbyAddrs();
        if (nbyAddrs != null && nbyAddrs.size() > 0) {
            QlinkContact loginContact = appInterface.getDataCenter().getSelfContact();
            for (int i = 0; i < nbyAddrs.size(); i++) {
                int keyId = nbyAddrs.keyAt(i);
                QlinkNetwork$NbyAddr obj = (QlinkNetwork$NbyAddr) nbyAddrs.valueAt(i);
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "searchContactsByNbmc->ip:" + QlinkNetworkUtil.intToStringIP(keyId) + " port:" + obj.port);
                // Stamped before sending, so the address records when it was last searched.
                obj.lastSendTime = System.currentTimeMillis();
                QlinkUsrProfileEx user = new QlinkUsrProfileEx(loginContact.getUin(), 0, null, loginContact.getUsrProfile());
                appInterface.getSignalMgr().searchContactByNbmc(keyId, obj.port, user, 0);
            }
        }
    }

    /**
     * If no nearby address was known, sniffing is restarted so addresses found later can be
     * searched via handleContactOnNbyAddrsChanged.
     */
    private void applyJudgeContactByNbmc(String contact) {
        int broadcastNum = broadcastContactInfoByNbmcFindContact(contact);
        // 至少通知1个接口
        if (broadcastNum == 0) {
            appInterface.getNetwork().restartSniffingIfConnected();
        }
    }
        
    /**
     * Sends the self profile addressed to the target uin to every nearby address and returns how
     * many were sent to: the array size, or 0 when there is none.
     */
    private int broadcastContactInfoByNbmcFindContact(String contact) {
        int broadcastNum = 0;
        
        SparseArray nbyAddrs = appInterface.getNetwork().getNbyAddrs();
        if (nbyAddrs != null && nbyAddrs.size() > 0) {
            QlinkContact loginContact = appInterface.getDataCenter().getSelfContact();
            for (int i = 0; i < nbyAddrs.size(); i++) {
                int keyId = nbyAddrs.keyAt(i);
                QlinkNetwork$NbyAddr obj = (QlinkNetwork$NbyAddr) nbyAddrs.valueAt(i);
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "broadcastContactInfoByNbmcFindContact->ip:" + keyId + " port:" + obj.port);
                QlinkUsrProfileEx user = new QlinkUsrProfileEx(loginContact.getUin(), 0, null, loginContact.getUsrProfile());
                appInterface.getSignalMgr().sendContactInfoByNbmc(keyId, obj.port, Long.parseLong(contact), user, 0);
            }
            
            broadcastNum = nbyAddrs.size();
        }
        
        return broadcastNum;
    }

    /**
     * A valid cached face file is set straight on the contact's profile. Otherwise a broadcast
     * request goes out and the path arrives later through the receiver. The buddy-face lookup can
     * return null, which is treated like an invalid file.
     */
    public void loadContactAvatar(String uin) {
        String headFilePath = QQAppInterface.getBuddyFaceFilePath(uin);
        if (headFilePath != null && QlinkUtil.isFileValid(new File(headFilePath))) {
            QlinkContact con = appInterface.getDataCenter().getContact(uin);
            if (con != null) {
                (con.getUsrProfile()).setAvatarPath(headFilePath);
            }
        } else {
            ArrayList<String> uinList = new ArrayList<String>();
            uinList.add(uin);
            this.requestAvatars(uinList);
        }
    }

    /**
     * Finds or creates the contact for an incoming message. It fills the nickname only when none
     * is set and records a reachable address. It returns the contact, which is never null.
     */
    public QlinkContact discoverContactOnMsgCome(String contact, String nick, String peerWifiSsid, int peerIp, short peerPort) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactOnMsgCome. .  contact:" + contact + " nick:" + nick 
                + " peerWifiSsid:" + peerWifiSsid + " peerIp:" + QlinkNetworkUtil.intToStringIP(peerIp) + " peerport:" + (int)peerPort);
        
        QlinkContact con = appInterface.getDataCenter().getContact(contact);
        if (con == null) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactOnMsgCome. not find contact. discover it.  contact:" + contact);
            con = new QlinkContact(contact);
            QlinkUsrProfile profile = new QlinkUsrProfile(nick, 0, 0, null, 0, null, null);
            con.setUsrProfile(profile);
            appInterface.getDataCenter().addContact(con);
        } else {
            QlinkUsrProfile profile = con.getUsrProfile();
            if (profile != null) {
                if (profile.getNickname() == null) {
                    QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactOnMsgCome. seNick:" + nick + "  contact:" + contact);
                    profile.setNickname(nick);
                }
            } else {
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactOnMsgCome. no usrProfile. seNick:" + nick + "  contact:" + contact);
                profile = new QlinkUsrProfile(nick, 0, 0, null, 0, null, null);
                con.setUsrProfile(profile);
            }
        }

        // Address choice: an SSID with IP 0 stores the SSID. An SSID with an IP stores the IP only
        // while on Wi-Fi, otherwise the SSID. No SSID with an IP stores it only on Wi-Fi or
        // hotspot. No SSID and IP 0 stores nothing.
        if (peerWifiSsid != null && peerWifiSsid.length() != 0) {
            if (peerIp == 0) {
                con.setWifiSsid(peerWifiSsid);
            } else if (QlinkConstants.NetworkType.WIFI == appInterface.getNetwork().getNetworkType()) {
                con.setMsgPeerAddr(peerIp, peerPort);
            } else {
                con.setWifiSsid(peerWifiSsid);
            }
        } else {
            if (peerIp == 0) {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "discoverContactByMsgCome.  fromIp[" + peerIp + "] fromPort[" + peerPort + "] wifissid=null. here will result in not has "
                        + " any peer info");
            } else {
                QlinkNetworkInfo netInfo = appInterface.getNetwork().getNetworkInfo();
                if (netInfo != null && (QlinkConstants.NetworkType.WIFI == netInfo.type || appInterface.getNetwork().isWifiApEnabled())) {
                    con.setMsgPeerAddr(peerIp, peerPort);
                }                
            }
        }

        return con;
    }

    /**
     * Clears nearby and same-net message data on every contact. It then clears the desired lists
     * with the first flag false and drops desired contacts not on the same network.
     */
    public void clearNbyInfo() {
        clearContactsSomeInfo(false, false, false, true, false);
        clearSameNetAioMsgInfos();
        appInterface.getDataCenter().clearDesiredContactList(false, true, true);
        removeSameNetDesiredContactsFromServer();
    }

    /**
     * Runs exactly the same four steps as clearNbyInfo.
     */
    public void resetNbyInfo() {
        clearContactsSomeInfo(false, false, false, true, false);
        clearSameNetAioMsgInfos();
        appInterface.getDataCenter().clearDesiredContactList(false, true, true);
        removeSameNetDesiredContactsFromServer();
    }

    /**
     * Treats timeStampStr as the contact uin. On success the contact gets the hotspot gateway as
     * its nearby address with port 0, the hello timer starts, and contact info goes to that
     * gateway. On failure the contact is removed. keyData is not read here.
     */
    public void handleContactOnConnectWifiApCompleted(boolean bSuccess, String keyData, String timeStampStr) {
        if (bSuccess) {
            QlinkNetworkInfo current = appInterface.getNetwork().getNetworkInfo();
            if (current != null && current.wifiInfo != null && current.wifiInfo.ipInfo != null) {
                QlinkContact con = appInterface.getDataCenter().getContact(timeStampStr);
                if (con != null) {
                    con.setNbyAddr(current.wifiInfo.ipInfo.gatewayIp, (short) 0);

                    contactNotifier.startHelloTimer();

                    QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "handleContactOnConnectWifiApCompleted success. searchContactsByNbmc->ip:"
                            + QlinkNetworkUtil.intToStringIP(current.wifiInfo.ipInfo.gatewayIp) + " port:" + 0);

                    QlinkContact loginContact = appInterface.getDataCenter().getSelfContact();
                    QlinkUsrProfileEx user = new QlinkUsrProfileEx(loginContact.getUin(), 0, null, loginContact.getUsrProfile());
                    appInterface.getSignalMgr().sendContactInfoByNbmc(current.wifiInfo.ipInfo.gatewayIp, (short) 0, Long.parseLong(timeStampStr), user, 0);
                } else {
                    QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "handleContactOnConnectWifiApCompleted. not find contact:" + timeStampStr);
                }
            }
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "handleContactOnConnectWifiApCompleted. false contact:" + timeStampStr);
            appInterface.getDataCenter().removeContact(timeStampStr);
        }
    }
    
    /**
     * Schedules one DelayGetUserListTask 5 000 ms after a network change; a new Timer is needed
     * because the old one was cancelled.
     */
    private void startDelayGetUsrLstOnNetChangedTimer() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "startDelayGetUsrLstOnNetChangedTimer...");
        delayGetUsrLstTimer.cancel();
        delayGetUsrLstTimer = new Timer();
        delayGetUsrLstTimer.schedule(new DelayGetUserListTask(this), 5000L);  
    }
    
    private void stopDelayGetUsrLstOnNetChangedTimer() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "stopDelayGetUsrLstOnNetChangedTimer");
        delayGetUsrLstTimer.cancel();
    }

    /**
     * Entering mobile or Wi-Fi clears the desired lists and restarts the 5 s delayed fetch, so
     * rapid changes collapse into one fetch. Going to no network stops any pending fetch and
     * clears. Other change types do nothing.
     */
    private void handleTimersOnNetChanged(int netType) {
        switch (netType) {
        case QlinkConstants.NetWorkChangeType.NONE2MOBILE:
        case QlinkConstants.NetWorkChangeType.WIFI2MOBILE:
        case QlinkConstants.NetWorkChangeType.NONE2WIFI:
        case QlinkConstants.NetWorkChangeType.MOBILE2WIFI:
            appInterface.getDataCenter().clearDesiredContactList(true, true, true);
            stopDelayGetUsrLstOnNetChangedTimer();
            startDelayGetUsrLstOnNetChangedTimer();
            break;
        case QlinkConstants.NetWorkChangeType.MOBILE2NONE:
        case QlinkConstants.NetWorkChangeType.WIFI2NONE:
            stopDelayGetUsrLstOnNetChangedTimer();
            appInterface.getDataCenter().clearDesiredContactList(true, true, true);
            break;
        default:
            break;
        }
    }
        
    /**
     * Keeps only the contact whose uin equals the current Wi-Fi SSID. Every other contact is
     * dropped, and then the desired lists and timers are handled for the change.
     */
    public void handleContactOnNetChanged(int netType) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "handleContactOnNetChanged type:" + netType);
        
        QlinkContact con = null;
        
        String uin = appInterface.getNetwork().getWifiSsid();
        
        if (uin != null) {
            con = appInterface.getDataCenter().getContact(uin);
            appInterface.getDataCenter().addContact(con);
        }
        
        // The kept contact is re-added after the clear; with no SSID, or no contact under it, the
        // table ends empty.
        appInterface.getDataCenter().clearContacts();
        
        if (con != null) {
            appInterface.getDataCenter().addContact(con);           
        }
        
        handleTimersOnNetChanged(netType);
    }

    /**
     * When new nearby addresses appear, it searches them all, or re-sends contact info for each
     * running judge. It then links the SSID-named contact to the gateway if the gateway is among
     * the addresses.
     */
    public void handleContactOnNbyAddrsChanged() {
        if (appInterface.getEngine().isExiting()) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "handleContactOnNbyAddrsChanged");
            searchContactsByNbmc();            
        } else if (this.aioJudgingMap != null && this.aioJudgingMap.size() > 0) {
            synchronized (aioJudgingMap) {
                Iterator contactType = aioJudgingMap.entrySet().iterator();

                while (contactType.hasNext()) {
                    Map.Entry entry = (Map.Entry) contactType.next();
                    QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "handleContactOnNbyAddrsChanged. contact:" + (String)entry.getKey() + " is judging. sendContactInfo");
                    broadcastContactInfoByNbmcFindContact((String)entry.getKey());
                }
            }
        }
        
        // The gateway step needs three things: the SSID names a known contact, that contact has a
        // nonzero port, and the gateway IP is a key in the nearby address array.
        String uin = appInterface.getNetwork().getWifiSsid();
        if (uin != null) {
            SparseArray nbyAddrs = appInterface.getNetwork().getNbyAddrs();
            QlinkNetworkInfo info = appInterface.getNetwork().getNetworkInfo();
            if (info.wifiInfo != null && info.wifiInfo.ipInfo != null) {
                QlinkNetwork$NbyAddr addr = (QlinkNetwork$NbyAddr) nbyAddrs.get(info.wifiInfo.ipInfo.gatewayIp);
                if (addr != null) {
                    QlinkContact con = appInterface.getDataCenter().getContact(uin);
                    if (con != null && con.getPort() != 0) {
                        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "NbyAddrsChanged find gw. searchContactsByNbmc->ip:" 
                                + QlinkNetworkUtil.intToStringIP(info.wifiInfo.ipInfo.gatewayIp) + " port:" + con.getPort());
                        con.setNbyAddr(info.wifiInfo.ipInfo.gatewayIp, addr.port);

                        contactNotifier.startHelloTimer();

                        QlinkContact loginContact = appInterface.getDataCenter().getSelfContact();
                        QlinkUsrProfileEx user = new QlinkUsrProfileEx(loginContact.getUin(), 0, null, loginContact.getUsrProfile());
                        appInterface.getSignalMgr().sendContactInfoByNbmc(info.wifiInfo.ipInfo.gatewayIp, addr.port, Long.parseLong(uin), user, 0);
                    }
                }
            }
        }
    }

    /**
     * Creates or updates the contact from a nearby reply. Address and profile are overwritten
     * either way, then the avatar load and hello timer start. The reply's profile must carry a
     * uin.
     */
    public QlinkContact discoverContactFromNbmc(int ip, short port, QlinkUsrProfileEx saveUser) {
        QlinkContact con = appInterface.getDataCenter().getContact(saveUser.getUin());
        if (con == null) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactFromNbmc contact:" + saveUser.getUin());
            con = new QlinkContact(saveUser.getUin());
            con.setNbyAddr(ip, port);
            con.setUsrProfile(saveUser.getProfile());
            appInterface.getDataCenter().addContact(con);
        } else {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactFromNbmc contact had exsited.contact:" + saveUser.getUin());
            con.setNbyAddr(ip, port);
            con.setUsrProfile(saveUser.getProfile());
        }

        loadContactAvatar(saveUser.getUin());
        contactNotifier.startHelloTimer();

        return con;
    }

    /**
     * Creates or updates the contact from a server profile, setting profile and server info, then
     * starts the avatar load. It never returns null.
     */
    public QlinkContact discoverContactFromServer(QlinkUsrProfileEx saveUser) {

        QlinkContact con = appInterface.getDataCenter().getContact(saveUser.getUin());
        if (con != null) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactFromServer contact:" + saveUser.getUin());
            con.setUsrProfile(saveUser.getProfile());
            con.setServerInfo(saveUser.getProfileType(), saveUser.getNickname(), saveUser.getPriority());
        } else {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "discoverContactFromServer contact had exsited.contact:" + saveUser.getUin());
            con = new QlinkContact(saveUser.getUin());
            con.setUsrProfile(saveUser.getProfile());
            con.setServerInfo(saveUser.getProfileType(), saveUser.getNickname(), saveUser.getPriority());

            appInterface.getDataCenter().addContact(con);
        }
        loadContactAvatar(saveUser.getUin());
        
        return con;
    }

    /**
     * An IP of 0 is ignored. Otherwise a missing contact is created with an empty profile before
     * its nearby address is set and the hello timer started.
     */
    public void collectNbyInfoOnFileTrans(String contact, int fromIp, short fromPort) {
        if (fromIp == 0) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "collectNbyInfoOnFileTrans....peerIp=0. contact:" + contact);
        }
        else {
            QlinkContact con = appInterface.getDataCenter().getContact(contact);
            if (con == null) {
                QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "collectNbyInfoOnFileTrans. not find contact. discover it.  contact:" + contact);
                con = new QlinkContact(contact);
                QlinkUsrProfile profile = new QlinkUsrProfile(null, 0, 0, null, 0, null, null);
                con.setUsrProfile(profile);
                appInterface.getDataCenter().addContact(con);
            }

            // a zero port keeps the contact's known nby port
            con.setNbyAddr(fromIp, (fromPort == 0 ? con.getNbyPort() : fromPort));

            contactNotifier.startHelloTimer();
        }
    }

    /**
     * Ends the contact's running judge as SAME_NET if one is cached. Pending judge entries for the
     * uin are reported and removed even when none was cached.
     */
    public void notifyJudgeSuccess(String contact, String msg) {
        JudgeRequest judgRequest = getAioJudgeingInfo(contact);
        if(null != judgRequest) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, msg);
            removeCacheAioJudgeingInfo(contact);
            appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT, new Object[] { contact, Boolean.valueOf(true), QlinkConstants.JudgeResult.SAME_NET, null, 0, null });
        }
        reportNbyJudgeResult(contact);
    }

	/**
	 * Re-fetches the server list after login, only while getEngine().isExiting() returns true.
	 */
	public void handleAccountLogin() {
		QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "handleAccountLogin...");
		if (appInterface.getEngine().isExiting()) {
			getUserList();
		}
	}

    /**
     * Marks the uin desired and counts it in the nearby (FLAG_UIN) report set; it passes true as
     * the third argument of addToDesiredContactList, where the server path passes it as the
     * second.
     */
    public void markDesiredContactFromNby(String uin, boolean isNby) {
        this.appInterface.getDataCenter().addToDesiredContactList(uin, false, true, isNby);
        this.reportToCollectDesiredContact(uin, ContactFlagSets.FLAG_UIN);
    }

    /**
     * who is the server profile type and selects the report set through
     * reportToCollectDesiredContactsFromSvr.
     */
    public void markDesiredContactFromServer(String uin, int who, boolean isNby) {
        this.appInterface.getDataCenter().addToDesiredContactList(uin, true, false, isNby);
        this.reportToCollectDesiredContactsFromSvr(uin, who);
    }

    /**
     * Reports one list reply per request. A reqSeq missing from pendingUserListReqs returns
     * without reporting, so duplicate or unknown replies are not counted twice.
     */
    private void reportServerGetUsrLstResult(boolean bSuccess, String strResult, List<QlinkUsrProfileEx> dataList, int contactSessionid, int reqSeq) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "reportServerGetUsrLstResult... bSuccess[" + bSuccess + "] strResult[" + strResult
                                                       + "] sessionid:[" + contactSessionid + "]] reqSeq:[" + reqSeq + "]");
        
        synchronized (pendingUserListReqs) {
            if (null == pendingUserListReqs.remove(Integer.valueOf(reqSeq))) {
                QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "reportServerGetUsrLstResult... no req. reqSeq:[" + reqSeq + "]");
                return;
            }
        }
        
        if (bSuccess) {
            // Result type 3 when contacts came back and 1 for an empty or null list. Example:
            // types [0, 0, 2, 5] give total 4, default 2, public 0, private 1; type 5 counts only
            // in the total.
            int resultType = 3;
            int totalNum = 0;
            int contactDefaultNum = 0;
            int contactPublicNum = 0;
            int contactPrivateNum = 0;
            if (dataList != null && dataList.size() > 0) {
                totalNum = dataList.size();
                resultType = 3;
                Iterator<QlinkUsrProfileEx> it = dataList.iterator();
                while (it.hasNext()) {
                    QlinkUsrProfileEx profile = it.next();                    
                    if (profile.getProfileType() == 0) {
                        contactDefaultNum ++;               
                    } else if (1 == profile.getProfileType()) {
                        contactPublicNum ++;                
                    } else if (2 == profile.getProfileType()) {
                        contactPrivateNum ++;
                    }
                }                
            } else {
                resultType = 1;
            }
            // report
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(true, 1
                    , 0, contactSessionid, resultType, strResult
                    , totalNum, contactDefaultNum, contactPublicNum, contactPrivateNum, 0, totalNum, null));            
        } else {
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(false, 1
                    , -40, contactSessionid, -1, "网络不可用", 0, 0, 0, 0, 0, 0, null));                
        }
    }

    /**
     * Adds the uin to one of the four sets chosen by the flag; an unknown flag is ignored, and
     * being sets, a repeated uin is counted once.
     */
    private void reportToCollectDesiredContact(String uin, int who) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "reportToCollectDesiredContact...uin:" + uin + " type:" + who);
        synchronized (desiredContactSets) {
			switch (who) {
			case ContactFlagSets.FLAG_UIN:
				desiredContactSets.uinSet.add(uin);
				break;
			case ContactFlagSets.FLAG_IP:
				desiredContactSets.ipSet.add(uin);
				break;
			case ContactFlagSets.FLAG_PENDING:
				desiredContactSets.pendingSet.add(uin);
				break;
			case ContactFlagSets.FLAG_DONE:
				desiredContactSets.doneSet.add(uin);
				break;
			default:
				break;
			}			
		}
    }
    
    /**
     * Empties all four sets under the same lock that the adders use.
     */
    private void reportToClrCollectedDesiredContacts() {
        synchronized (desiredContactSets) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "reportToClrCollectedDesiredContacts...");
            desiredContactSets.uinSet.clear();
            desiredContactSets.doneSet.clear();
            desiredContactSets.pendingSet.clear();
            desiredContactSets.ipSet.clear();
        }
    }

    /**
     * Maps server profile type 0, 1, 2 to the ip, pending and done sets; other types, and a null
     * uin, are not collected.
     */
    private void reportToCollectDesiredContactsFromSvr(String uin, int who) {
        if (uin == null) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "reportToCollectDesiredContactsFromSvr...param=null");
        } else {
            if (who == 0) {
                this.reportToCollectDesiredContact(uin, ContactFlagSets.FLAG_IP);
            } else if (1 == who) {
                this.reportToCollectDesiredContact(uin, ContactFlagSets.FLAG_PENDING);
            } else if (2 == who) {
                this.reportToCollectDesiredContact(uin, ContactFlagSets.FLAG_DONE);
            }
        }
    }
    
    /**
     * Sends the session totals when nearby search ends, then empties the sets. A scan with nothing
     * found is reported as a failure. A separate nearby report goes out only if a nearby contact
     * was found, or as a failure if a nearby search was run.
     */
    private void reportSearchResultOnExitNby() {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "reportSerachResultOnExitNby...");
        
        int contactSessionId = this.appInterface.getDataCenter().getRandomId();
        
        int pendingCount = this.desiredContactSets.pendingSet.size();
        int doneCount = this.desiredContactSets.doneSet.size();
        int ipCount = this.desiredContactSets.ipSet.size();
        int uinCount = this.desiredContactSets.uinSet.size();
        
        // ipCount2 is the size of the union of ipSet and uinSet. Example: ip {A, B} and uin {B, C}
        // give 2 + 2 − 1 = 3. With pending 1 and done 0 the total is 4, and the last count passed
        // is 2 + 1 + 0 = 3.
        int ipCount2 = ipCount + uinCount;
        for (String uin : (HashSet<String>) this.desiredContactSets.ipSet) {
            if (this.desiredContactSets.uinSet.contains(uin)) ipCount2--;
        }
        
        int totalCount = pendingCount + doneCount + ipCount2;
        
        if (totalCount > 0) {
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(true, 0
                    , 0, contactSessionId, 3, null
                    , totalCount, ipCount2, pendingCount, doneCount, uinCount, (ipCount + pendingCount + doneCount), null));    
        } else {
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(false, 0
                    , -40, contactSessionId, -1, "网络不可用", 0, 0, 0, 0, 0, 0, null));
        }
        
        if (uinCount > 0) { 
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(true, 2
                    , 0, contactSessionId, 3, null
                    , ipCount2, ipCount2, 0, 0, uinCount, 0, null)); 
        } else if (this.nbmcSearchCount > 0) {
            QlinkUtil.reportNbFileContactScan(new QLAndQQStructDef.ReportNbFileContactScanInfo(false, 2
                    , -40, contactSessionId, -1, "网络不可用", 0, 0, 0, 0, 0, 0, null));
        }
        
        // clear uin set
        this.reportToClrCollectedDesiredContacts();
    }
    
    /**
     * Sends one arbitrate report per server judge reply, and only for a reqSeq still pending.
     * Removing the entry here stops the same request from being reported again, whether by a
     * repeat reply or by reportNbyJudgeResult.
     */
    public final void OnJudgeResultFromSvr(boolean bSuccess, int result, String errMsg, int reqSeq) {
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "reportJudgeResultFromSvr... bSuccess[" + bSuccess + "] resut[" + result + "] errMsg:[" 
                                                     + errMsg + "] reqSeq:[" + reqSeq + "]");
        synchronized (this.pendingJudgeReqs) {
            if (null == pendingJudgeReqs.remove(Integer.valueOf(reqSeq))) {
                QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "reportJudgeResultFromSvr... no req. reqSeq:[" + reqSeq + "]");
                return;
            }
        }
        
        if (bSuccess) {
            boolean bAllow = false;
            int errCode = -1;
            int resultType = 100;
            // Allowed results get error 0 and result types 0 to 2; refusals get −20 with types 3,
            // 6 or 5. Any other code keeps bAllow false, error −1 and type 100.
            switch (result) {
                case QlinkConstants.JudgeResult.SAME_NET:
                {
                    bAllow = true;
                    errCode = 0;
                    resultType = 0;
                }
                    break;
                case QlinkConstants.JudgeResult.CREATE_WIFIAP:
                {
                    bAllow = true;
                    errCode = 0;
                    resultType = 1;
                }
                    break;
                case QlinkConstants.JudgeResult.CONNECT_WIFIAP:
                {
                    bAllow = true;
                    errCode = 0;
                    resultType = 2;
                }
                    break;
                case QlinkConstants.JudgeResult.UNSUPORT_NET:
                {
                    bAllow = false;
                    errCode = -20;
                    resultType = 3;
                }
                    break;
                case QlinkConstants.JudgeResult.UNSUPORT_PEER_OFFLINE:
                {
                    bAllow = false;
                    errCode = -20;
                    resultType = 6;
                }
                    break;
                case QlinkConstants.JudgeResult.UNSUPORT_VERSION:
                {
                    bAllow = false;
                    errCode = -20;
                    resultType = 5;
                }
                    break;
                default:
                    break;
            }
            
            // report
            QlinkUtil.reportNbFileContactArbitrate(new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(bAllow, errCode, resultType, errMsg
                    , 1, null));
            
        } else {          
            // A failed reply is reported with −40 and type 100; the 1 marks the server channel,
            // where reportNbyJudgeResult passes 2.
            QlinkUtil.reportNbFileContactArbitrate(new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(false, -40, 100, errMsg
                    , 1, null));  
        }
    }

    /**
     * Removes every pending judge for the uin, comparing case-insensitively, and sends one success
     * report per removed entry. A uin with two pending sequences therefore produces two reports.
     */
    private void reportNbyJudgeResult(String uin) {
        synchronized (this.pendingJudgeReqs) {
            if (this.pendingJudgeReqs.size() > 0) {
                Iterator it = this.pendingJudgeReqs.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    UinTimeInfo uinTimeInfo = (UinTimeInfo) entry.getValue();
                    if (uin.equalsIgnoreCase(uinTimeInfo.uin)) {
                        // report
                        QlinkUtil.reportNbFileContactArbitrate(new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(true, 0, 0
                                , null, 2, null));
                        it.remove();
                    }
                }
            }
        }
    }
    
    /**
     * A sequence already pending is not overwritten. The value 0L is only a placeholder, since
     * reportServerGetUsrLstResult only tests for presence.
     */
    private void addPendingUserListReq(int reqSeq) {
        synchronized (pendingUserListReqs) {
            if (!pendingUserListReqs.containsKey(reqSeq)) {
                pendingUserListReqs.put(reqSeq, 0l);
            }
        }
    }
    
    /**
     * The first UinTimeInfo for a sequence wins; a repeat sequence keeps the earlier uin and
     * deadline.
     */
    private void addPendingJudgeReq(int reqSeq, UinTimeInfo uinTime) {
        synchronized (pendingJudgeReqs) {
            if (!pendingJudgeReqs.containsKey(reqSeq)) {
                pendingJudgeReqs.put(reqSeq, uinTime);
            }
        }
    }

}
