/*
 * Binder-side IQlinkService implementation. forwardMsg logs the message's service command and
 * hands the message to the service's cmdDispatcher under that command string, so routing depends
 * only on the command.
 */
package unnamed;

import com.tencent.qlink.service.QlinkService;
import static com.tencent.qlink.util.QlinkAppUtil.Log;

import cooperation.qlink.IQlinkService;
import cooperation.qlink.SendMsg;

public class QlinkServiceStub extends IQlinkService.Stub {
    final QlinkService service;

    public QlinkServiceStub(QlinkService service) {
        this.service = service;
    }

    public void forwardMsg(SendMsg msg) {
        String serviceCmd = msg.getServiceCmd();
        Log.d(QlinkService.TAG, Log.USR, "->sendMsg serviceCmd:" + serviceCmd);
        this.service.cmdDispatcher.dispatch(serviceCmd, msg);
    }
}
