// Host stand-in: an Intent addressed to a servlet class of the runtime.
package mqq.app;

import android.content.Context;
import android.content.Intent;

public class NewIntent extends Intent {
    private final Class<? extends MSFServlet> servletClass;

    public NewIntent(Context context, Class<? extends MSFServlet> servletClass) {
        this.servletClass = servletClass;
    }

    public Class<? extends MSFServlet> getServletClass() {
        return servletClass;
    }
}
