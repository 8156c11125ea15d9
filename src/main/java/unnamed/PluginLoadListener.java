/*
 * Finishes the proxy's plugin-interface load: a non-null interface is stored and the calls queued
 * meanwhile are handed on through startCacheCallThread, while a null interface drops them.
 */
package unnamed;

import com.tencent.mobileqq.pluginsdk.PluginInterface;
import com.tencent.mobileqq.pluginsdk.PluginInterfaceHelper;
import com.tencent.qlink.service.QlinkProxyForQQ;
import static com.tencent.qlink.util.QlinkAppUtil.Log;

import static com.tencent.qlink.util.QlinkAppUtil$Log.USR;

public class PluginLoadListener implements PluginInterfaceHelper.OnPluginInterfaceLoadedListener {
    final QlinkProxyForQQ proxy;

    public PluginLoadListener(QlinkProxyForQQ proxyForQQ) {
        this.proxy = proxyForQQ;
    }

    public void onPluginInterfaceLoaded(PluginInterface plugin) {
        // Cleared on both outcomes, before the result is checked.
        this.proxy.started = false;
        if(plugin != null) {
            this.proxy.pluginInterface = plugin;
            Log.d("QlinkProxyForQQ", USR, "onPluginInterfaceLoaded called, QQService connected");
            this.proxy.startCacheCallThread();
        } else {
            Log.w("QlinkProxyForQQ", USR, "onPluginInterfaceLoaded called, but Interface is null");
            // Without an interface the queued calls cannot be delivered, so they are discarded.
            this.proxy.pendingCalls.clear();
        }

    }
}
