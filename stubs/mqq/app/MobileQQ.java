// Host stand-in: the host process's Application, holding string properties kept by the host.
package mqq.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class MobileQQ extends Application {
    static MobileQQ sContext;
    private final Map<String, String> properties = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static MobileQQ getContext() {
        return sContext;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }
}
