// Host stand-in: hands a plug-in the host's PluginInterface. The host side here is
// cooperation.qlink.QlinkPluginHost, which keeps what the plug-in transfers.
package com.tencent.mobileqq.pluginsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cooperation.qlink.QlinkPluginHost;

public class PluginInterfaceHelper {
    public interface OnPluginInterfaceLoadedListener {
        void onPluginInterfaceLoaded(PluginInterface plugin);
    }

    /** As the host, answers later on the main thread. */
    public static void getPluginInterface(Context context, final OnPluginInterfaceLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPluginInterfaceLoaded(QlinkPluginHost.getInstance());
            }
        });
    }
}
