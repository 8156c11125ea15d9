/*
 * Engine facade driven by QQ-side calls and app lifecycle events. Most requests become task
 * objects posted to one lazily created HandlerThread, so their work runs in order on that thread,
 * and the caller gets back only whether the post succeeded. A few calls run on the caller's thread
 * instead: contact lookups, the relation and permission checks, exiting the file browser and
 * stopping the engine. Events reach registered QlinkEngineListenser objects through
 * notifyListeners, which hands them to an EngineObservable. Keep locks are managed through the
 * LiveKeeper that the constructor builds and initialises.
 */
package com.tencent.qlink.engine;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.external.QlinkJniNotifier;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qlink.util.QlinkAppUtil$Log;

import cooperation.qlink.QLAndQQStructDef;
import cooperation.qlink.QlAndQQInterface;

import java.util.List;

import unnamed.AccountLoginTask;
import unnamed.ApplyJudgeTask;
import unnamed.CancelFileTransTask;
import unnamed.DiscardSendMsgTask;
import unnamed.EngineObservable;
import unnamed.ExitNbyTask;
import unnamed.MsgRecordTask;
import unnamed.NeedDataTask;
import unnamed.NetChangedTask;
import unnamed.NetworkEventListener;
import unnamed.PushMsgTask;
import unnamed.PushNotifyListTask;
import unnamed.ReceiveUnrecvFileMsgsTask;
import unnamed.RecvFileInfoTask;
import unnamed.RefuseUnrecvFileMsgsTask;
import unnamed.SearchContactsActiveTask;
import unnamed.SearchContactsTask;
import unnamed.SendFileInfoTask;
import unnamed.SendFileInfosTask;
import unnamed.SendFileMsgRspTask;
import unnamed.StartEngineTask;
import unnamed.UnrecvMessageListener;

public class QlinkEngine implements QlAndQQInterface.QQ2Ql {
	private static final String TAG = "QlinkEngine";

	/**
	 * Created together by ensureHandlerThread and cleared together by releaseHandlerThread, so
	 * both methods always set the two fields as a pair.
	 */
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	public boolean engineRunning = false;
	/**
	 * onExit sets this to false and searchContactsActive sets it to true, each before posting its
	 * task; other code reads it through isExiting.
	 */
	private boolean exiting = false;
	public QlinkAppInterface appInterface = null;
	public QlinkJniNotifier jniNotifier = null;
	private UnrecvMessageListener contactsListener = null;
	private NetworkEventListener appListener = null;
	private QlinkEngine$LiveKeeper liveKeeper = null;

	/**
	 * The Observable behind addListener, removeListener and notifyListeners; it is fixed for the
	 * engine's whole lifetime.
	 */
	private final EngineObservable eventNotifier;

	/**
	 * The order matters here. appInterface is stored first because LiveKeeper.init reaches the
	 * live manager through it. init runs in the constructor so the keep locks exist before
	 * getLiveKeeper can hand out the keeper.
	 */
	public QlinkEngine(QlinkAppInterface appInterface) {
		this.appInterface = appInterface;
		jniNotifier = new QlinkJniNotifier(appInterface);
		eventNotifier = new EngineObservable(this);
		contactsListener = new UnrecvMessageListener(this);
		appListener = new NetworkEventListener(this);
		liveKeeper = new QlinkEngine$LiveKeeper(this); 
		liveKeeper.init(); 
	}

	/**
	 * Posts StartEngineTask first, then registers the unrecv-message listener with the engine and
	 * the network listener with the app's network; onAppDestroy undoes all three.
	 */
	public void onAppInit() {
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "onAppInit...");
		startEngine();
		addListener(contactsListener);
		appInterface.getNetwork().addListener(appListener);

	}

	public void onAppDestroy() {
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "onAppDestory...");
		// stopEngine runs synchronously here, so the JNI proxy is stopped and the data center is
		// reset before either listener is removed.
		stopEngine();
		appInterface.getNetwork().removeListener(appListener);
		removeListener(contactsListener);
	}

	public void onNetChanged(int netType) {
		
		ensureHandlerThread();

		// Handler.post returns false when the looper is quitting; in that case the failure is only
		// logged and the network change is dropped.
		if (!handler.post(new NetChangedTask(this,netType))) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do onAppNoticeNetChanged failed!!!!!!!!!");
		}
	}

	/**
	 * Unlike startEngine, this method is public and queues AccountLoginTask whether or not the
	 * engine was started, creating the handler thread on demand.
	 */
	public void onAccountLogin() {
		QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "do onAccountLogin...");
		ensureHandlerThread();

		if (!handler.post(new AccountLoginTask(this))) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do onAccountLoginfailed!!!!!!!!!");
		}
	}

	private void startEngine() {
		QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "do engine start...");
		ensureHandlerThread();

		if (!handler.post(new StartEngineTask(this))) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do engine start failed!!!!!!!!!");
		}
	}

	private void stopEngine() {
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "engine stop...");

		// Runs on the caller's thread rather than the engine thread, so the JNI proxy stops even
		// while queued tasks remain.
		appInterface.getJniProxy().stop();

		// Looper.quit discards messages still in the queue, so tasks that were posted but not yet
		// run are lost. A later post recreates the thread through ensureHandlerThread.
		releaseHandlerThread();
		engineRunning = false;
		
		appInterface.getDataCenter().reset();
	

	}

	public void onExit() {
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do exitNby...");
		ensureHandlerThread();

		// Clears the flag before ExitNbyTask is queued, so it is already false when the task runs,
		// unless searchContactsActive sets it again in between.
		setExiting(false);

		if (!handler.post(new ExitNbyTask(this))) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do exitNby failed");
		}
	}

	/**
	 * The returned value says only whether ReceiveUnrecvFileMsgsTask was queued, not whether any
	 * message was received. The same holds for every boolean method here that posts a task.
	 */
	public boolean receiveUnrecvFileMsgs(String uin) {
		boolean ret;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do receiveUnrecvFileMsgs uin:" + uin);
		ensureHandlerThread();

		ret = handler.post(new ReceiveUnrecvFileMsgsTask(this, uin));
		if (!ret) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do receiveUnrecvFileMsgs failed");
		}
		return ret;
	}

	public boolean refuseUnrecvFileMsgs(String uin) {
		boolean ret;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do refuseUnrecvFileMsgs uin:" + uin);
		ensureHandlerThread();

		ret = handler.post(new RefuseUnrecvFileMsgsTask(this, uin));
		if (!ret) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do refuseUnrecvFileMsgs failed");
		}
		return ret;
	}

	public boolean searchContactsActive() {
		boolean ret;
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do searchContactsActive.");
		ensureHandlerThread();

		// Sets exiting to true before the search task is queued, which is the opposite of what
		// onExit does.
		setExiting(true);
		ret = handler.post(new SearchContactsActiveTask(this));
		if (!ret) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do searchContactsActive failed");
		}
		return ret;
	}

	public boolean searchContacts() {
		boolean ret;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do searchContacts.");
		ensureHandlerThread();

		ret = handler.post(new SearchContactsTask(this));
		if (!ret) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do searchContacts failed");
		}

		return ret;
	}

	public boolean applyJudgeContact(String uin) {
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do applyJudgeContact");

		boolean ret;
		ensureHandlerThread();

		ret = handler.post(new ApplyJudgeTask(this, uin));
		if (!ret) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do applyJudgeContact failed");
		}
		return ret;
	}

	public void onIdle() {

	}

	/**
	 * Unlike the searches above, these lookups run synchronously on the caller's thread, against
	 * the contact manager and the data center.
	 */
	public List searchContactsByKey(String keyListString) {
		return appInterface.getContactMgr().searchContacts(keyListString);
	}

	public List getContactList() {
		return appInterface.getDataCenter().getAllDesiredContacts();
	}

	public QlinkContact getContact(String uin) {
		return appInterface.getDataCenter().getContact(uin);
	}


	/**
	 * The host's answer to QlinkQqBridge.requestContactHead: the path becomes the contact's avatar,
	 * and listeners hear GET_HEAD for the uin.
	 */
	public void sendContactHead(String uin, String headPath) {
		QlinkContact contact = getContact(uin);
		if (contact != null && contact.getUsrProfile() != null) {
			contact.getUsrProfile().setAvatarPath(headPath);
		}
		// The event fires even when the uin is unknown or has no profile, so a GET_HEAD listener
		// cannot assume the avatar path was stored.
		notifyListeners(QlinkEngine$Event.GET_HEAD, new Object[] { uin });
	}

	public void addListener(QlinkEngineListenser listener) {
		eventNotifier.addObserver(listener);
	}

	public void removeListener(QlinkEngineListenser listener) {
		eventNotifier.deleteObserver(listener);
	}

	public void removeAllListeners() {
		eventNotifier.deleteObservers();
	}

	/**
	 * Hands the code and param to EngineObservable.notifyEvent. QlinkEngineListenser.dispatchEvent
	 * expects to receive them as {Integer event, Object[] params}.
	 */
	public void notifyListeners(int event, Object param) {
		eventNotifier.notifyEvent(event, param);
	}

	public int getFileTransferState(String uin) {
		return appInterface.getMessageMgr().getContactConnState(uin);
	}

	/**
	 * Returns true only for a known contact whose judge result is not judging. For example, an
	 * unknown uin gives a null entry, so bExcep is true, the exception event goes to the QQ side
	 * with that uin, and the method returns false.
	 */
	public boolean checkContactRelation(String uin) {
		boolean bExcep;
		QlinkContact entry = appInterface.getDataCenter().getContact(uin);

		// 未知的uin或判定结果带有该标志时视为异常，并通知QQ侧
		bExcep = (entry == null) || entry.getJudgeResultInfo().judging ;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "checkContactRalateAndNfyQQ. bExcep:" + bExcep);
		if (bExcep) {
			QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetContactRalateException, new Object[] { uin });
		}

		return bExcep ? false : true;
	}

	/**
	 * Returns true for any pair of uins; neither argument is read.
	 */
	public boolean checkSendPermission(String selfUin, String peerUin) {

		// ql 不需要作限制，直接返回
		return true;

	}

	/**
	 * 接收发送文件信息
	 */
	public boolean onQQSendFileMsg(String selfUin, QLAndQQStructDef.QQ2QlSendFileInfo qq2QlSendMsgInfo) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlSendFileMsg");
		ensureHandlerThread();

		bRet = handler.post(new SendFileInfoTask(this, selfUin, qq2QlSendMsgInfo));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlSendFileMsgs failed");

		return bRet;

	}

	@Override
	public boolean onQQSendFileMsgs(String selfUin, QLAndQQStructDef.QQ2QlSendFileInfos qq2QlSendMsgInfos) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlSendFileMsgs");
		ensureHandlerThread();

		bRet = handler.post(new SendFileInfosTask(this, selfUin, qq2QlSendMsgInfos));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlSendFileMsgs failed");

		return bRet;

	}

	@Override
	public boolean onQQRecvFileMsg(String selfUin, QLAndQQStructDef.QQ2QlRecvFileInfo qq2QlRecvMsgInfo) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlRecvFileMessage");
		ensureHandlerThread();

		bRet = handler.post(new RecvFileInfoTask(this, selfUin, qq2QlRecvMsgInfo));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlRecvFileMessage failed");

		return bRet;

	}

	@Override
	public boolean onQQExitLocalFileBrowser() {
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlExitQlinkLocalFileBrowser");
		
		// The lock is released directly on the caller's thread rather than through the handler,
		// and the method returns true in every case.
		getLiveKeeper().releaseKeepLockOfLocalFileBrowser();

		return true;

	}

	@Override
	public boolean updateUnrecvFileMsg(String uin, boolean refuse) {
		if (refuse) {
			refuseUnrecvFileMsgs(uin);
		} else {
			receiveUnrecvFileMsgs(uin);
		}
		return false;
	}

	@Override
	public boolean onQQSendMsgRecord(long qcallIndex, QLAndQQStructDef.QQ2QlMsgRecord qq2QlMsgRecord) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlSendMsgRecord");
		ensureHandlerThread();

		bRet = handler.post(new MsgRecordTask(this, qcallIndex, qq2QlMsgRecord));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlSendMsgRecord failed");

		return bRet;

	}

	@Override
	public boolean onQQCancelTrans(String from, long type, String jsonContent) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlCancelTrans");
		ensureHandlerThread();

		// The cancel request is queued as a CancelFileTransTask carrying the sender, type and JSON
		// text unchanged.
		bRet = handler.post(new CancelFileTransTask(this, from, type, jsonContent));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlCancelTrans failed");

		return bRet;

	}

	@Override
	public boolean onQQIsNewMsg(long qcallIndex, boolean buser, QLAndQQStructDef.QQ2QlNeedDataOfMsg needDataOfMsg) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlIsNewMsg");
		ensureHandlerThread();

		bRet = handler.post(new NeedDataTask(this, qcallIndex, buser, needDataOfMsg));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlCancelTrans failed");

		return bRet;
	}

	@Override
	public boolean onQQDiscardSendMsg(long qcallIndex) {
		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlDiscardSendMsgOnWaitToolong");
		ensureHandlerThread();

		bRet = handler.post(new DiscardSendMsgTask(this, qcallIndex));

		if (!bRet)
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlDiscardSendMsgOnWaitToolong failed");

		return bRet;

	}

	@Override
	public boolean onQQPushMsg(long qcallIndex, int type, long llData, long llPackageId, long llVer, byte[] cDataVer, byte[] dTask) {

		boolean bRet;

		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlOnPushMsg");
		ensureHandlerThread();

		// All seven arguments go into PushMsgTask unchanged; none of them is checked on this
		// thread.
		bRet = handler.post(new PushMsgTask(this, qcallIndex, type, llData, llPackageId, llVer, cDataVer, dTask));

		if (!bRet) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlOnPushMsg failed");
		}

		return bRet;
	}

	@Override
	public boolean onQQPushNotifyList(byte[] data) {
		boolean bRet;
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlOnPushNotifyListMsg");
		ensureHandlerThread();

		bRet = handler.post(new PushNotifyListTask(this, data));
		if (!bRet) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlOnPushNotifyListMsg failed");
		}
		return bRet;
	}

	@Override
	public boolean onQQSendFileMsgRsp(boolean isSuccess, int unrecvFlags) {
		boolean bRet;
		QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "do QQ2QlOnSendFileMsgRsp");
		ensureHandlerThread();

		bRet = handler.post(new SendFileMsgRspTask(this, isSuccess, unrecvFlags));
		if (!bRet) {
			QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "do QQ2QlOnSendFileMsgRsp failed");
		}
		return bRet;
	}

	/**
	 * start must come before getLooper, because HandlerThread.getLooper returns null for a thread
	 * that is not alive and otherwise waits until the looper is ready.
	 */
	private synchronized void ensureHandlerThread() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("QlinEngineThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
	}

	private synchronized void releaseHandlerThread() {
		// Both fields are nulled after quit, so the next ensureHandlerThread builds a fresh thread
		// instead of posting to a dead looper.
		if (handlerThread != null) {
			handlerThread.getLooper().quit();
			handlerThread = null;
			handler = null;
		}
	}

	public boolean isExiting() {
		return exiting;
	}

	public synchronized void setExiting(boolean exit) {
		this.exiting = exit;
	}

	public QlinkEngine$LiveKeeper getLiveKeeper() {
		return liveKeeper;
	}

}
