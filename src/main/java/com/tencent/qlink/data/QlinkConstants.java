/*
 * Groups integer and long codes into nested static holder classes, one per topic: contact-list
 * results and update kinds, network-judge outcomes, message and file-sync states, Wi-Fi and
 * hotspot states and error codes, timeouts, network types and change kinds, and send-preparation
 * results. No class here has state or methods; callers compare received codes against these
 * fields, as MsgReceiver.onJudgeResult documents for its judgeResult argument. All fields are
 * compile-time constants, so Java inlines them into the classes that read them, and changing a
 * value needs those callers recompiled.
 */
package com.tencent.qlink.data;

public class QlinkConstants {
	/**
	 * INVALID_COUNT is exactly MAX_COUNT + 1 (3 + 1 = 4).
	 */
	public static final int MAX_COUNT = 3;
	public static final int INVALID_COUNT = 4;

	/**
	 * Both ports are declared short; 9000 and 9001 fit because short tops out at 32767, and the
	 * UDP port is the web port plus one.
	 */
	public static final short BASE_QLINK_WEBPORT = 9000;// qlink 的传输端口
	public static final short BASE_QLINK_UDPPORT = 9001;// qlink 的传输端口
	
	
	/**
	 * The sign carries meaning: -1 is a failure, while 0 and 1 both mean the fetch worked, with or
	 * without contacts.
	 */
	public static class GetUserListResult{
		public static final int NO_ANY_CONTACT = 0;// 没有好有查看到联系人
		public static final int HAVE_CONTACT   = 1;// 有联系人
		public static final int ERR_GET_FAILED = -1;// 获取联系人列表失败
	}
	
	/**
	 * This group starts at 0, but ContactUpdateType below starts at 1, so the two sets of codes
	 * overlap and must not be mixed.
	 */
	public static class ContactLstUpdateNotifyType {
		public static final int ALL = 0;
		public static final int DIFF_UPDATE = 1;
		public static final int NOTIFY = 2;
	}
	
	public static class ContactUpdateType {
		public static final int DEFAULT = 1;
		public static final int ADD = 2;
		public static final int DEL = 3;
	}
	
	/**
	 * Non-negative values (0 to 7) name a decision about how to reach the peer; the negative
	 * values (-1 to -4) mean no decision was made, such as a timeout, no phone network, or a
	 * failed judge reply.
	 */
	public static class JudgeResult {
		// 判断是同一网络
		public static final int SAME_NET = 0;

		// 因为手机ssid获取失败，因此创建热点，wifi
		public static final int CREATE_WIFIAP = 1;

		// 因为手机已经连接在对端的wifi热点上
		public static final int CONNECT_WIFIAP = 2;

		// 手机连接的网络手机连接的网络不支持，比如移动网络或者其他网络
		public static final int UNSUPORT_NET = 3;

		// 不能判断，需要业务去询问用户
		public static final int UNDECIDED = 4;

		// 对端离线
		public static final int UNSUPORT_PEER_OFFLINE = 5;

		// 版本不支持
		public static final int UNSUPORT_VERSION = 6;

		public static final int UNSUPPOR_NB = 7;
		
		// 无任何判断信息
		public static final int NO_ANY_JUDGE_INFO = -2;
		// 传输超时
		public static final int JUDGE_TIME_OUT = -1;
		// 手机没有网络
		public static final int JUDGE_NO_NET = -3;
		// 判断返回失败
		public static final int JUDGE_RETURN_FAILED = -4;
		
	}
	/**
	 * The codes are not in numeric order here (116 and 117 come before 111 and 112, and 123 before
	 * 122). Many numbers in 100 to 124 are unused, such as 101, 106 and 109, so treat these as
	 * separate codes and not as a range.
	 */
	public static class MessageStatus {
		public static final int MSG_STATUS_UNKONW = 100;
		public static final int MSG_STATUS_INVAILD = 102;// error message
		public static final int MSG_STATUS_SUCESS = 103;
		public static final int MSG_STATUS_WAITING_RECV = 104;// waiting peer
		// recving file
		public static final int MSG_STATUS_CREATING_WIFIAP = 105;// creating ap
		public static final int MSG_STATUS_CREAT_WIFIAP_SUCESS = 107;
		public static final int MSG_STATUS_CONNECTING_WIFIAP = 108;// connecting ap
		public static final int MSG_STATUS_CANCEL = 116;// cancel operation
		public static final int MSG_STATUS_PEER_REFUSE = 117;// peep refuse
		public static final int MSG_STATUS_SENDING = 111;// sendfile
		public static final int MSG_STATUS_RECVING = 112;// recvfile
		public static final int MSG_STATUS_PEER_CANCEL = 123;// peer cancel
																// operation
																// sending file
																// or recving
		public static final int MSG_STATUS_FAILED = 122;// operation failed
		public static final int MSG_STATUS_SEND_CONNECTING_WIFIAP = 124;// sendser connecting wifiap
	}

	/**
	 * The numbering starts at 1, so 0 is not a valid sync state.
	 */
	public static class FileStateSync {
		public static final int STATE_DOWNLOAD_SUC = 1;
		public static final int STATE_DOWNLOAD_FAIL = 2;
		public static final int STATE_CANCEL_SEND = 3;
		public static final int STATE_CANCEL_RECV = 4;
		public static final int STATE_REFUSE = 5;
	}

	
	public static class GpsType {
		/* 地球坐标的表述 */
		public static final int GPS_WGS84 = 0;
		
		/* 为国家测绘局颁布的保密算法 */
		public static final int GPS_GCJ02 = 1;
		
		/* 为国际标准的经纬度 */
		public static final int GPS_WGS_REAL = 2;		
	}
	
	public static class WifiStatus {
		// wifi Unkonw
		public static final int UNKONW = 0;
		// wifi section
		// can't wifi open
		public static final int DISENABLE = 1;
		public static final int CONNETING = 2;
		public static final int CONNECTED = 3;
		public static final int DISCONNECTED = 4;
		// creating ap
		public static final int CREATINGAP = 5;
	}
	
	/**
	 * The units differ by field, judging by their sizes: 24l * 60 * 1000 gives 1,440,000, while
	 * other fields hold 480, 30, 60 or 90. The l suffix makes those products long arithmetic.
	 */
	public static class TimeOutConstValue {

		//filemsg 无接受包超时回收fileManager 临时sav
		public static final long OF_NO_RECV_INVAILD = 24l * 60 * 1000;
		//nearbyMsg 发送消息超时时间
		public static final long MSG_TIME_OUT_LOSS = 480;
		//Aiomsg 发送消息超时时间
		public static final long OF_SEND_FILE_MSG_INVAILD = 24l * 60 * 1000;
		public static final long OF_RECV_FAILED_FILE_MSG_INVAILD = 24l * 60 * 1000;

		//OVLFileMessage 好友连接wifi热点清除wifi 最小时间间隔
		public static final int OF_MIN_CONN_WIFIAP = 30;
		//OVLFileMessage 好友连接wifi热点清除wifi 最大时间间隔
		public static final int OF_MAX_CONN_WIFIAP = 60;
		/**
		 * 8l * 60 * 1000 gives 480,000, and the 3l * 60 * 1000 below gives 180,000.
		 */
		public static final long OF_NB_IDLE_CLOSE= 8l * 60 * 1000;
		public static final int OF_WIFIAP_IDLE_CLOSE = 90;
		public static final long OF_NB_CHANNEL_IDLE_CLOSE= 3l * 60 * 1000;
		/**
		 * 2 * 60 * 1000 = 120,000 is worked out as an int and then widened to long; it fits well
		 * within int range.
		 */
		public static final long AIOMSG_CONCTATS_INFO_AGED = 2 * 60 * 1000;
		public static final long NEARBY_CONCTATS_INFO_AGED = 2 * 60 * 1000;
	}

	public static class NetworkStatus {
		public static final int UNKONW = 0;
		public static final int BROKEN = 1;
		public static final int CONNECTED = 2;
		public static final int CONNECTING = 3;
	}
	
	/**
	 * NO_NET is 0 even though it is listed last, and 1 to 4 name the connected types.
	 */
	public static class NetworkType{
		public static final int WIFI = 1;
		public static final int M2G = 2;
		public static final int M3G = 3;
		public static final int M4G = 4;
		public static final int NO_NET = 0;
	}
	
	public static class NetworkErrcode {
		public static final int NONE = 0;
		public static final int UNKONW = 1;
		//创建wifi ap超时，例如部分小米机型会创建一个没有密码的热点
		public static final int CREATE_WIFIAP_TIMEOUT = 2;
		public static final int NO_SUPPORT_WIFIAP = 3;
		public static final int NOT_SCAN_THIS_WIFIAP = 4;
		public static final int CONNECT_WIFIAP_OBTAINING_IP_FAILED = 5;
		public static final int CREATE_WIFIAP_EXCUTE_EXCEPTION = 6;
		public static final int CREATE_WIFIAP_FAILED_SSID_UNMATCH = 7;
		//已经开启wifi，但未使能
		public static final int CREATE_WIFIAP_FAILED_WIFI_ENABLE = 8;
		//创建wifi ap失败，例如手机就是创建不了ap
		public static final int CREATE_WIFIAP_EXCUTE_FAILED = 9;
		//手机连接wifi ap失败
		public static final int CONNECT_WIFIAP_ENABLE_NETWORK_FAILED = 10;
		//手机连接wifi ap超时
		public static final int CONNECT_WIFIAP_TIMEOUT_FAILED = 11;
		//放置连接到其他联系人热点
		public static final int CONNECT_WIFIAP_NOT_THIS_SSID = 12;
	}
	
	//jude(网络判断) ->create wifi->connect wifi -> router(连接成功，路由配置)
	public static class WifiWorkStatus {
		// 创建INIT智能路由流程REATE_WIFIAP，创建成功，链接上此热点CREAT_WIFIAP_SUCESS, 链接失败
		public static final int STATUS_INIT = 0;
		public static final int STATUS_CREATING_WIFIAP = 1;
		public static final int STATUS_CREAT_WIFIAP_SUCESS = 2;
		public static final int STATUS_CONNECTING_WIFIAP = 4;
		public static final int STATUS_CONNECT_WIFIAP_SUCESS = 5;
		public static final int STATUS_SCANING_WIFIAP = 11;
	}
	
	/**
	 * Negative values are errors, ISREADY (0) means sending may go ahead, and positive values are
	 * waiting or setup states. -6 is not used.
	 */
	public static class SendPrepare {
		/* 未知错误，判断返回错误号,需要重新执行judge */
		public static final int UNKONW_JUDGE_RESULT_ERROR = -1;

		/* 过程和发送后连接对方网络失败 */
		public static final int SEND_AND_CONNECT_ERROR = -2;

		/* 不是robot消息，表示无法传lansession */
		public static final int UNSUPPOR_NB_ERROR = -3;

		/* 生成WifiAP的时候,发现wifitool连接的AP SSID和手机自身的ssid不对应 */
		public static final int WIFIAP_IS_NOT_QLINKCREATE_ERROR = -4;

		/* 热点要求建立创建热点，但是加载wifi的适配器无法连接此热点报错 */
		public static final int CREATEAP_BUT_LINKWIFI_ERROR = -5;

		/* 热点要求建立创建热点，但是加载wifi的适配器连接的热点的ssid和ap 一致,非Qlink创建的热点错误 */
		public static final int CREATEAP_BUT_LINK_OTHER_CONTACT_WIFIAP_ERROR = -7;

		/* 系统未完成判断，请等待判断结果 ,需要通知外层UI等待状态 */
		public static final int NEED_JUDGE = 1;

		/* 判断已经拿到结果，但是当前没有互通的wifi环境，需要创建热点供传输对端连接 */
		public static final int NEED_CREATEAP = 2;

		/* 创建wifi 或者 或者连接到对端热点的过程中需要需要等待 */
		public static final int ISCREATEINGAP = 3;

		/* 创建AP成功，现在需要连接对端热点,然后才可以执行发送的流程，需要通知业务层UI提示状态 */
		public static final int SEND_AND_CONNECTING_PEER_WIFIAP = 4;

		/* 准备发送，当前的网络健康的情况下可以进行发送，需要做如果发送失败，重新刷新网络的处理 */
		public static final int ISREADY = 0;
	}

	/**
	 * Each name reads as a from-to pair. The values 1 to 6 cover the six ordered pairs of none,
	 * mobile and Wi-Fi.
	 */
	public static class NetWorkChangeType {
		public static final int NONE2MOBILE = 1;
		public static final int WIFI2MOBILE = 2;
		public static final int NONE2WIFI = 3;
		public static final int MOBILE2WIFI = 4;
		public static final int MOBILE2NONE = 5;
		public static final int WIFI2NONE = 6;

	}
}
