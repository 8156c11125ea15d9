/*
 * Base listener that turns java.util.Observer callbacks into typed hooks. update checks the
 * current thread. Off the main thread it posts a ListenerCallbackTask to a Handler on the main
 * looper, and on the main thread it calls dispatchEvent directly. dispatchEvent unpacks {event id,
 * params} and calls the hook for seven of the event codes. Subclasses override only the empty
 * hooks they need.
 */
package com.tencent.qlink.engine;

import android.os.Handler;
import android.os.Looper;

import cooperation.qlink.QLAndQQStructDef;

import java.util.Observable;
import java.util.Observer;

import unnamed.ListenerCallbackTask;

public class QlinkEngineListenser implements Observer {

	@Override
	public final void update(Observable observable, Object data) {

		// switch to main thread
		Looper mainLooper = Looper.getMainLooper();

		if (Thread.currentThread() != mainLooper.getThread()) {
			// A new Handler on the main looper is built for each event that arrives off the main
			// thread.
			Handler mainHandler = new Handler(mainLooper);

			mainHandler.post(new ListenerCallbackTask(this, data));
		} else {
			dispatchEvent(data);
		}

	}

	// data 为 { 事件id, 参数数组 }
	public void dispatchEvent(Object data) {

		if (data == null)
			return;

		// Data of any other shape throws ClassCastException, and a null params array skips every
		// case's hook.
		Object[] notify = (Object[]) data;
		int event = ((Integer) notify[0]).intValue();
		Object[] params = (Object[]) notify[1];

		switch (event) {
		case QlinkEngine$Event.CONTACTS_CHANGED: {
			if (null != params) {
				onContactsChanged(((Boolean) params[0]).booleanValue());
			}
		}
			break;
		case QlinkEngine$Event.JUDGE_RESULT: {
			if (null != params) {
				// JUDGE_RESULT expects six params in this order: uin, isOk, retCode, retMsg, QR
				// code and QR message. A shorter array throws ArrayIndexOutOfBoundsException.
				String uin = (String) params[0];
				boolean isOk = ((Boolean) params[1]).booleanValue();
				int retCode = ((Integer) params[2]).intValue();
				String retMsg = (String) params[3];
				int retQrCode = ((Integer) params[4]).intValue();
				String qrMsg = (String) params[5];
				onJudgeResult(uin, isOk, retCode, retMsg, retQrCode, qrMsg);
			}
		}
			break;
		case QlinkEngine$Event.SEND_FILEMSG_RESULT: {
			if (null != params) {
				boolean isOk = ((Boolean) params[0]).booleanValue();
				long taskId = ((Long) params[1]).longValue();
				// This third param arrives in the hook's retCode argument.
				int cookie = ((Integer) params[2]).intValue();
				onSendFileMsgResult(isOk, taskId, cookie);
			}
		}
			break;
		case QlinkEngine$Event.UNRECV_FILE_MSG_COME: {
			if (null != params) {
				onUnrecvFileMsgCome((String) params[0]);
			}
		}
			break;
		case QlinkEngine$Event.JUDGEING_ASK_WAITING: {
			if (null != params) {
				onJudgeingAskWaiting((String) params[0]);
			}
		}
			break;
		case QlinkEngine$Event.GET_HEAD: {
			if (null != params) {
				onGetHead((String) params[0]);
			}
		}
			break;
		case QlinkEngine$Event.GET_USERLIST_RESULT_FROM_SERVER: {
			if (null != params) {
				onGetUserListResult((Integer) params[0], (String) params[1]);
			}
		}
			break;
		// Codes 4, 5, 8, 9, 10, 11 and 12 land here and are ignored. As a result, dispatchEvent
		// never reaches onRecvUnrecvFile, onQlRecvFileInfo, onTransStatusUpdated, onTransCompleted
		// or onEmptyEvent.
		default:
			break;
		}

	}

	public void onRecvUnrecvFile(String uin) {
	}

	public void onContactsChanged(boolean isCacheLoaded) {
			
	}

	public void onSendFileMsgResult(boolean isOk, long taskId, int retCode){
		
	}

	public void onJudgeingAskWaiting(String uin) {
	}

	public void onJudgeResult(String uin, boolean isOk, int retCode, String retMsg, int qrRetCode, String qrMsg) {

	}

	public void onUnrecvFileMsgCome(String uin) {
	}

	public void onQlRecvFileInfo(String uin, QLAndQQStructDef.Ql2QQRecvFileInfo qlMsgRecvFileInfo) {

	}

	public void onGetHead(String fileInfo){

	}
	

	public void onTransStatusUpdated(String updateItem) {

	}
	
	public void onTransCompleted(){
		
	}
	

	public void onGetUserListResult(int result, String info){
		
	}

	public void onEmptyEvent(){
		
	}

}
