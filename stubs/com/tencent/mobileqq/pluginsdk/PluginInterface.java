// Host stand-in: the channel from a plug-in to the host; the host's receivers get each transfer.
package com.tencent.mobileqq.pluginsdk;

import android.os.Bundle;

public interface PluginInterface {
    Bundle transfer(String cmd, Bundle data);
}
