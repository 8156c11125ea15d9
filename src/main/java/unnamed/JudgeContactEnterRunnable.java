/*
 * Run 500 ms after a match, it reads the file transfer state for buddyUin, opens the local file
 * browser for that buddy with final argument 3, and then finishes the adjudication activity.
 */
package unnamed;

import com.tencent.qlink.util.QlinkUIUtil;

class JudgeContactEnterRunnable implements Runnable{


  final AdjudicationEngineListener outerListener;

  JudgeContactEnterRunnable(AdjudicationEngineListener outerListener){
    this.outerListener = outerListener;
  }

  @Override
  public void run() {
    int sendPrepare = outerListener.activity.qlinkEngine.getEngine().getFileTransferState(outerListener.activity.buddyUin);
    QlinkUIUtil.enterQlinkLocalFileBrowser(outerListener.activity.qlinkEngine, outerListener.activity, outerListener.activity.buddyUin, sendPrepare, 3 );
    outerListener.activity.finish();
  }
}
