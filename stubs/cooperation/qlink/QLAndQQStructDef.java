// Host stand-in: the data the host and the plug-in pass each other (both sides hold this class).
package cooperation.qlink;

import java.io.Serializable;
import java.util.ArrayList;

public class QLAndQQStructDef {
    /** A file's description as both sides pass it. */
    public static class FileInfo implements Serializable {
        public String fileName;
        public long fileSize;
        public String url;
        public String fileMd5;
        public String thumbMd5;
        public String thumbUrl;
        public String thumPath;
        public long fileSessionId;
        public int fileTimeout;
    }

    public static class QQ2QlSendFileInfo implements Serializable {
        public String filePath;
        public long fileSize;
        public long sessionid;
        public int msgseq;
        public long msguid;
        public int msgtime;
    }

    public static class QQ2QlSendFileInfos implements Serializable {
        public ArrayList<QQ2QlSendFileInfo> infos = new ArrayList<QQ2QlSendFileInfo>();
    }

    public static class QQ2QlRecvFileInfo implements Serializable {
        public long sessionid;
        public FileInfo fileinfo;
        public int peerIp;
        public short peerPort;
        public String ssid;
        public int source;
        public int connApTimeout;
    }

    public static class QQ2QlMsgRecord implements Serializable {
    }

    public static class QQ2QlNeedDataOfMsg implements Serializable {
        public String strUin;
        public String strNick;
    }

    public static class QQ2QlSendFileResultInfo implements Serializable {
        public boolean success;
        public int errCode;
        public FileInfo fileinfo = new FileInfo();
    }

    public static class Ql2QQRecvFileInfo implements Serializable {
        public int errCode;
        public boolean failed;
        public String filename;
        public long filesize;
        public FileInfo fileinfo = new FileInfo();
        public int peerIp;
        public short peerPort;
        public String ssid;
        public int source;
        public boolean isLastMsg;
        public int connApTimeout;
    }

    /** A contact-scan report: result, stage, error, session and the counts of what was found. */
    public static class ReportNbFileContactScanInfo implements Serializable {
        public final Object[] values;

        public ReportNbFileContactScanInfo(boolean success, int stage, int errCode, int sessionId, int resultType, String errMsg,
                int total, int defaultNum, int publicNum, int privateNum, int nearbyNum, int shownNum, String extra) {
            values = new Object[] { success, stage, errCode, sessionId, resultType, errMsg, total, defaultNum, publicNum,
                    privateNum, nearbyNum, shownNum, extra };
        }
    }

    /** A contact-arbitration report. */
    public static class ReportNbFileContactArbitrateInfo implements Serializable {
        public final Object[] values;

        public ReportNbFileContactArbitrateInfo(boolean success, int errCode, int resultType, String errMsg, int source, String extra) {
            values = new Object[] { success, errCode, resultType, errMsg, source, extra };
        }
    }

    /** A file-receive report. */
    public static class ReportNbFileFileRecvInfo implements Serializable {
        public final Object[] values;
        public final String sessionid;

        public ReportNbFileFileRecvInfo(boolean success, int errCode, int source, long fileSize, String fileName, long cost,
                long speed, long transSize, String ssid, int retry, String sessionId, String peerUin, String extra) {
            values = new Object[] { success, errCode, source, fileSize, fileName, cost, speed, transSize, ssid, retry,
                    sessionId, peerUin, extra };
            sessionid = sessionId;
        }
    }
}
