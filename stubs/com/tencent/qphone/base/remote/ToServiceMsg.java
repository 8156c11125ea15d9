// Host stand-in: a request to the MSF server: service, account, command and body.
package com.tencent.qphone.base.remote;

import android.os.Bundle;

public class ToServiceMsg implements java.io.Serializable {
    public final transient Bundle extraData = new Bundle();
    private final String serviceName;
    private final String uin;
    private final String serviceCmd;
    private byte[] wupBuffer;
    private boolean needCallback = true;

    public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
        this.serviceName = serviceName;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public String getUin() {
        return uin;
    }

    public byte[] getWupBuffer() {
        return wupBuffer;
    }

    public void putWupBuffer(byte[] b) {
        wupBuffer = b;
    }

    public boolean isNeedCallback() {
        return needCallback;
    }

    public void setNeedCallback(boolean b) {
        needCallback = b;
    }
}
