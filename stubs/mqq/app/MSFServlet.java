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

    /**
     * Hands the request to the server and, as MSF does, its reply to onReceive later on another
     * thread, unless no callback is wanted.
     */
    public void sendToMSF(final Intent request, final ToServiceMsg msg) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(50); // the way to the server and back
                } catch (InterruptedException e) {
                    return;
                }
                FromServiceMsg reply = MsfServer.handle(msg);
                if (msg.isNeedCallback()) {
                    onReceive(request, reply);
                }
            }
        }).start();
    }

    public abstract void service(Intent intent);

    public abstract void onReceive(Intent request, FromServiceMsg response);
}
