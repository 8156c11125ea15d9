/*
 * Pairs a file-transfer center with a task id; the constructor sets those two fields and leaves
 * peerUin null until a caller assigns it.
 */
package unnamed;

import com.tencent.qlink.core.messagemgr.QlinkFileTransCenter;

public class FileTransTarget {
	public String peerUin;
	
    final QlinkFileTransCenter transCenter;
    public long taskId;

    public FileTransTarget(QlinkFileTransCenter transCenter, long taskId) {
        this.transCenter = transCenter;
        this.taskId = taskId;
    }
}
