// Host stand-in: the host's end of the plug-in channel; it keeps each notification the plug-in
// transfers, in order, for the host (or a test) to read.
package cooperation.qlink;

import android.os.Bundle;

import com.tencent.mobileqq.pluginsdk.PluginInterface;

import java.util.ArrayList;
import java.util.List;

public class QlinkPluginHost implements PluginInterface {
    private static final QlinkPluginHost INSTANCE = new QlinkPluginHost();
    private final List<Bundle> received = new ArrayList<Bundle>();

    public static QlinkPluginHost getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized Bundle transfer(String cmd, Bundle data) {
        received.add(data);
        return null;
    }

    public synchronized List<Bundle> getReceived() {
        return new ArrayList<Bundle>(received);
    }
}
