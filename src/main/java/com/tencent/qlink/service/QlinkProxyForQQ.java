/*
 * Process-wide singleton that bridges QLink events to the host plugin interface. dispatchEvent
 * sends events out by notifying observers synchronously on the calling thread, passing a
 * two-element array of the command code as an Integer and the payload. The observer is the
 * QlinkQqBridge registered in the constructor. startQQService sets started and asks
 * PluginInterfaceHelper for the plugin interface, reporting through PluginLoadListener, so
 * setContext must come first. Calls queued by enqueueCall wait in the thread-safe pendingCalls
 * queue for the QueueDrainThread started by startCacheCallThread.
 */
package com.tencent.qlink.service;

import android.content.Context;

import com.tencent.mobileqq.pluginsdk.PluginInterface;
import com.tencent.mobileqq.pluginsdk.PluginInterfaceHelper;
import com.tencent.qlink.util.QlinkAppUtil$Log;

import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.PluginLoadListener;
import unnamed.QueueDrainThread;
import unnamed.QlinkQqBridge;

public class QlinkProxyForQQ extends Observable {

    private static QlinkProxyForQQ sInstance;
    private static final String TAG = "QlinkProxyForQQ";

    private Context context;
    public PluginInterface pluginInterface;

    public boolean started;

    public ConcurrentLinkedQueue pendingCalls;

    private PluginInterfaceHelper.OnPluginInterfaceLoadedListener pluginLoadedListener;
    public QlinkQqBridge observer;

    private QlinkProxyForQQ(){
        this.pluginInterface = null;

        this.started = false;

        this.pendingCalls = new ConcurrentLinkedQueue();
        this.pluginLoadedListener = new PluginLoadListener(this);
        this.observer = new QlinkQqBridge(this);
        addObserver(this.observer);
    }

    public void setContext( Context c ){
        this.context = c;
    }

    /**
     * Synchronized so that two threads cannot both see null and create two instances.
     */
    public static synchronized QlinkProxyForQQ getInstance(){
        if(sInstance == null)
        {
            sInstance = new QlinkProxyForQQ();
        }
        return sInstance;
    }

    public void dispatchEvent( int cmd, Object data ) {
        // Without setChanged, java.util.Observable.notifyObservers would skip every observer.
        setChanged();

        notifyObservers(new Object[]{ Integer.valueOf(cmd), data });

    }

    public final void startQQService() {
        QlinkAppUtil$Log.d(TAG, QlinkAppUtil$Log.USR, "startQQService...");

        this.started = true;

        PluginInterfaceHelper.getPluginInterface(this.context, this.pluginLoadedListener);
    }

    public void enqueueCall( Object call ){
        this.pendingCalls.add(call);
    }

    public final void startCacheCallThread(){
        Thread queueDrainer = new QueueDrainThread(this);
        queueDrainer.setName("QlinkQQCacheCallThread");
        queueDrainer.start();
    }

}
