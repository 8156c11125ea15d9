/*
 * A bound service that returns the QlinkServiceStub binder and, on creation, registers every
 * @ServiceCmd method of a new ServiceHandler with cmdDispatcher, so string commands reach them.
 */
package com.tencent.qlink.service;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.mobileqq.pluginsdk.PluginService;

import cooperation.qlink.IQlinkService;

import unnamed.QlinkServiceStub;

public class QlinkService extends PluginService {
    public static final String TAG = QlinkService.class.getSimpleName();

    public ServiceCmdDispatcher cmdDispatcher = new ServiceCmdDispatcher();
    private ServiceHandler handler;

    IQlinkService.Stub binder = new QlinkServiceStub(this);

    @Override
    public final void onCreate(){
        super.onCreate();
        this.handler = new ServiceHandler();
        // Registration happens only here, so commands dispatched before onCreate find no handler
        // and are ignored.
        this.cmdDispatcher.registerHandlers(this.handler, ServiceHandler.class);
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

}
