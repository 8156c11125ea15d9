// Host stand-in: the host's report helper; the source of a message report is its retry count.
package cooperation.qlink;

public class QlinkReport {
    public static int getReportSrcOfMsg(int retryCount) {
        return retryCount > 0 ? 1 : 0;
    }
}
