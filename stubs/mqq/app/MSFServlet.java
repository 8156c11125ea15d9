// Host stand-in: a servlet of the runtime; service() sends its request and hands the reply to
// onReceive.
package mqq.app;

import android.content.Intent;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

public abstract class MSFServlet {
    private AppRuntime runtime;

    void init(AppRuntime runtime) {
        this.runtime = runtime;
    }

    public AppRuntime getAppRuntime() {
        return runtime;
    }

    /** Hands the request to the server and its reply to onReceive, unless no callback is wanted. */
    public void sendToMSF(Intent request, ToServiceMsg msg) {
        FromServiceMsg reply = MsfServer.handle(msg);
        if (msg.isNeedCallback()) {
            onReceive(request, reply);
        }
    }

    public abstract void service(Intent intent);

    public abstract void onReceive(Intent request, FromServiceMsg response);
}
