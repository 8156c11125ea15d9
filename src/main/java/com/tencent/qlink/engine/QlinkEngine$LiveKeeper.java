/*
 * Holds five keep locks taken from the app's live manager: unrecv messages, messages, Wi-Fi AP,
 * local file browser and message check. The constructor leaves every lock null, and init creates
 * and configures them. Only after init may the acquire and release pairs be called. Each acquire
 * or release method logs under the engine tag and then delegates to its matching lock.
 */
package com.tencent.qlink.engine;

import com.tencent.qlink.app.QlinkLiveManager$KeepLock;
import com.tencent.qlink.util.QlinkAppUtil$Log;

public class QlinkEngine$LiveKeeper {

	/**
	 * Used only in init to reach appInterface's live manager, so the engine must already hold
	 * appInterface when init runs.
	 */
	final QlinkEngine engine;

	QlinkLiveManager$KeepLock unrecvMsgsLock;
	QlinkLiveManager$KeepLock msgsLock;
	QlinkLiveManager$KeepLock wifiApLock;
	QlinkLiveManager$KeepLock localFileBrowserLock;
	QlinkLiveManager$KeepLock msgCheckLock;

	/**
	 * The locks stay null here; QlinkEngine calls init right after it constructs this object.
	 */
	public QlinkEngine$LiveKeeper(QlinkEngine engine) {
		this.engine = engine;

		unrecvMsgsLock = null;
		msgsLock = null;
		wifiApLock = null;
		localFileBrowserLock = null;
		msgCheckLock = null;
	}

	/**
	 * Each lock gets its own name string and has reference counting turned off before any method
	 * can acquire it, so every lock is fully configured before its first use.
	 */
	public void init() {
		unrecvMsgsLock = engine.appInterface.getLiveManager().createKeepLock("_KeepLockOfUnrecvMsgs_");
		unrecvMsgsLock.setRefCounted(false);

		msgsLock =  engine.appInterface.getLiveManager().createKeepLock("_KeepLockOfMsgs_");
		msgsLock.setRefCounted(false);

		wifiApLock =  engine.appInterface.getLiveManager().createKeepLock("_KeepLockOfWifiAp_");
		wifiApLock.setRefCounted(false);

		localFileBrowserLock =  engine.appInterface.getLiveManager().createKeepLock("_KeepLockOfLocalFileBrowser_");
		localFileBrowserLock.setRefCounted(false);

		msgCheckLock =  engine.appInterface.getLiveManager().createKeepLock("_KeepLockOfMsgCheck_");
		msgCheckLock.setRefCounted(false);

	}

	public void acquireKeepLockOfUnrecvMsgs() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> acquireKeepLockOfUnrecvMsgs...");
		unrecvMsgsLock.acquire();
	}

	public void releaseKeepLockOfUnrecvMsgs() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> releaseKeepLockOfUnrecvMsgs...");
		unrecvMsgsLock.release();
	}

	public void acquireKeepLockOfMsgs() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> acquireKeepLockOfMsgs...");
		msgsLock.acquire();
	}

	public void releaseKeepLockOfMsgs() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> releaseKeepLockOfMsgs...");
		msgsLock.release();
	}

	public void acquireKeepLockOfWifiAp() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> acquireKeepLockOfWifiAp...");
		wifiApLock.acquire();
	}

	public void releaseKeepLockOfWifiAp() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> releaseKeepLockOfWifiAp...");
		wifiApLock.release();
	}

	public void acquireKeepLockOfLocalFileBrowser() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> acquireKeepLockOfLocalFileBrowser...");
		localFileBrowserLock.acquire();
	}

	public void releaseKeepLockOfLocalFileBrowser() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> releaseKeepLockOfLocalFileBrowser...");
		localFileBrowserLock.release();
	}

	/**
	 * Like the other pairs, this one needs init to have run first, because before that the field
	 * is still null.
	 */
	public void acquireKeepLockOfMsgCheck() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> acquireKeepLockOfMsgCheck...");
		msgCheckLock.acquire();
	}

	public void releaseKeepLockOfMsgCheck() {
		QlinkAppUtil$Log.i("QlinkEngine", QlinkAppUtil$Log.USR, "<LiveKeeper> releaseKeepLockOfMsgCheck...");
		msgCheckLock.release();
	}
}
