// Host stand-in: hands a plug-in the host's PluginInterface. The host side here is
// cooperation.qlink.QlinkPluginHost, which keeps what the plug-in transfers.
package com.tencent.mobileqq.pluginsdk;

import android.content.Context;

import cooperation.qlink.QlinkPluginHost;

public class PluginInterfaceHelper {
    public interface OnPluginInterfaceLoadedListener {
        void onPluginInterfaceLoaded(PluginInterface plugin);
    }

    public static void getPluginInterface(Context context, OnPluginInterfaceLoadedListener listener) {
        listener.onPluginInterfaceLoaded(QlinkPluginHost.getInstance());
    }
}
