/*
 * Forwards a file-list reply from the signal manager straight to the contact manager's
 * OnGetUserList, passing every argument through unchanged and in order, including the raw result
 * bytes and the message sequence.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgrListener;

import java.util.List;

public class GetUserListCallback extends QlinkSignalMgrListener.Reply {
    final QlinkContactMgr contactMgr;

    public GetUserListCallback(QlinkContactMgr contactMgr) {
        this.contactMgr = contactMgr;
    }

    @Override
    public void onFileListReply(boolean reqResult, String from, List myloadinfos, int code, int filewillrecv, byte[] result, int msgseq) {
        contactMgr.OnGetUserList(reqResult, from, myloadinfos, code, filewillrecv, result, msgseq);
    }
}
