/*
 * Integer event codes, 1 through 14, that the engine passes to listeners through notifyListeners
 * and that QlinkEngineListenser.dispatchEvent switches on. The listener reads each event's params
 * array by position, so a code's value and the layout of its params must stay in step on the
 * sending and receiving sides.
 */
package com.tencent.qlink.engine;

public class QlinkEngine$Event {
	
	//联系人改变的事件。
	/**/public static final int CONTACTS_CHANGED			= 1;

	//申请建联结果的事件。
	/**/public static final int JUDGE_RESULT				= 2;

	//发送文件信息结果的事件。
	/**/public static final int SEND_FILEMSG_RESULT			= 3;

	//需要创建热点的事件。
	/**/public static final int NEED_CREATE_WIFIAP			= 4;

	//需要连接到热点上的事件。
	/**/public static final int NEED_CONNECT_WIFIAP			= 5;

	//获取到了未接收的文件信息列表的事件。
	/**/public static final int UNRECV_FILE_MSG_COME			= 6;

	//某uin的信息正在被判定的事件。
	/**/public static final int JUDGEING_ASK_WAITING			= 7;

	//处理自己已收到的某uin的未接收的文件发送请求的事件。
	/**/public static final int RECV_UNRECV_FILE			= 8;

	//接收文件信息的结果完成。
	/**/public static final int RECV_FILEMSG_RESULT			= 9;

	//文件传输状态更新
	/**/public static final int TRANS_STATUS_UPDATED			= 10;

	//文件传输进度更新
	/**/public static final int TRANS_PROGRESS_UPDATED		= 11;

	//任务结束事件
	/**/public static final int TRANS_COMPLETED				= 12;

	//获取头像
	public static final int GET_HEAD           = 13;
	
	//在服务器上获取到一个用户列表完成
	public static final int GET_USERLIST_RESULT_FROM_SERVER   = 14;

}
