// Host stand-in: the MSF SDK's connectivity watcher; it reports each change between none, mobile
// and Wi-Fi to the handlers registered with it.
package com.tencent.mobileqq.msf.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mobileqq.msf.sdk.handler.INetInfoHandler;

public class AppNetConnInfo {
    static final int NONE = 0, MOBILE = 1, WIFI = 2;

    public static void registerConnectionChangeReceiver(final Context context, final INetInfoHandler handler) {
        final int[] last = { typeOf(context) };
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int now = typeOf(context);
                int was = last[0];
                last[0] = now;
                if (was == now) {
                    return;
                }
                if (now == MOBILE) {
                    if (was == NONE) handler.onNetNone2Mobile(); else handler.onNetWifi2Mobile();
                } else if (now == WIFI) {
                    if (was == NONE) handler.onNetNone2Wifi(); else handler.onNetMobile2Wifi();
                } else {
                    if (was == MOBILE) handler.onNetMobile2None(); else handler.onNetWifi2None();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static int typeOf(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
