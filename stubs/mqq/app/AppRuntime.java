// Host stand-in: a runtime bound to one account; startServlet runs an MSFServlet as the host does.
package mqq.app;

import android.os.Bundle;

import com.tencent.common.app.BaseApplicationImpl;

public class AppRuntime {
    protected BaseApplicationImpl application;
    private final String account;

    public AppRuntime(BaseApplicationImpl application, String account) {
        this.application = application;
        this.account = account;
    }

    public void onCreate(Bundle bundle) {
    }

    public BaseApplicationImpl getApplication() {
        return application;
    }

    public String getAccount() {
        return account;
    }

    public boolean isLogin() {
        return account != null && account.length() > 0;
    }

    public void startServlet(NewIntent intent) {
        try {
            MSFServlet servlet = intent.getServletClass().newInstance();
            servlet.init(this);
            servlet.service(intent);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
