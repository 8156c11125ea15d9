// Host stand-in: a servlet of the runtime; service() sends its request and hands the reply to
// onReceive.
package mqq.app;

import android.content.Intent;

import com.tencent.qphone.base.remote.FromServiceMsg;

public abstract class MSFServlet {
    private AppRuntime runtime;

    void init(AppRuntime runtime) {
        this.runtime = runtime;
    }

    public AppRuntime getAppRuntime() {
        return runtime;
    }

    public abstract void service(Intent intent);

    public abstract void onReceive(Intent request, FromServiceMsg response);
}
