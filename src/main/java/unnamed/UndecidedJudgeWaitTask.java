/*
 * Timer task that expires judge requests held by the contact manager. Under each map's own lock it
 * removes the entries whose stored time has been reached. Expired aioJudgingMap entries notify
 * engine listeners with a JUDGE_TIME_OUT judge result. Expired pendingJudgeReqs entries are
 * reported as arbitration timeouts. Once both maps are empty, the contact manager stops this
 * timer.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.engine.QlinkEngine$Event;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qlink.util.QlinkUtil;

import cooperation.qlink.QLAndQQStructDef;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

public class UndecidedJudgeWaitTask extends TimerTask {
    final QlinkContactMgr contactMgr;

    public UndecidedJudgeWaitTask(QlinkContactMgr contactMgr) {
        this.contactMgr = contactMgr;
    }

    @Override
    public void run() {
        // remove expired info from aioJudgingMap
        synchronized (contactMgr.aioJudgingMap) {
            if (contactMgr.aioJudgingMap.size() > 0) {
                Iterator iter = contactMgr.aioJudgingMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    JudgeRequest request = (JudgeRequest) entry.getValue();
                    long curTime = System.currentTimeMillis();
                    // reqTime acts as a deadline: an entry expires on the first run where
                    // currentTimeMillis is at or past it, so a reqTime of 5000 expires at 5000 or
                    // later.
                    if (curTime >= request.reqTime) {

                        // The event arguments are the uin key, false, and the timeout code,
                        // followed by null, 0 and null.
                        contactMgr.appInterface.getEngine().notifyListeners(QlinkEngine$Event.JUDGE_RESULT,
                                new Object[] {entry.getKey(), Boolean.valueOf(false),
                                        Integer.valueOf(QlinkConstants.JudgeResult.JUDGE_TIME_OUT), null, Integer.valueOf(0), null});

                        QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR,
                                "JudgeWaitTimer. removeCacheAioJudgeingInfo contact:" + (String) entry.getKey());

                        // Removal goes through the iterator, so the map can shrink during
                        // iteration without a ConcurrentModificationException.
                        iter.remove();
                    }
                }
            }
        }

        synchronized (contactMgr.pendingJudgeReqs) {
            if (contactMgr.pendingJudgeReqs.size() > 0) {
                Iterator iter = contactMgr.pendingJudgeReqs.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    UinTimeInfo t = ((UinTimeInfo) entry.getValue());
                    long curTime = System.currentTimeMillis();
                    // The same deadline rule applies here, using timeStamp as the deadline.
                    if (curTime >= t.timeStamp) {
                        // Every expired pending request is reported with the same fixed values,
                        // not with data taken from the request.
                        QLAndQQStructDef.ReportNbFileContactArbitrateInfo info = new QLAndQQStructDef.ReportNbFileContactArbitrateInfo(
                                false,
                                -40,
                                100, "_judgetimeout",
                                0, null);
                        QlinkUtil.reportNbFileContactArbitrate(info);

                        iter.remove();
                    }
                }
            }
        }

        // The timer is stopped only when both maps are empty; if any entry remains, the timer is
        // left as it is.
        if (contactMgr.aioJudgingMap.size() == 0 && contactMgr.pendingJudgeReqs.size() == 0) {
            contactMgr.stopUndecidedJudgeWaitTimer();
        }
    }
}
