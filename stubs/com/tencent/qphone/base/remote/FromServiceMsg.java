// Host stand-in: the MSF server's reply: result code (1000 is success), command and body.
package com.tencent.qphone.base.remote;

public class FromServiceMsg {
    private final String serviceCmd;
    private final int resultCode;
    private final int appSeq;
    private byte[] wupBuffer;

    public FromServiceMsg(String serviceCmd, int resultCode, int appSeq, byte[] wupBuffer) {
        this.serviceCmd = serviceCmd;
        this.resultCode = resultCode;
        this.appSeq = appSeq;
        this.wupBuffer = wupBuffer;
    }

    public boolean isSuccess() {
        return resultCode == 1000;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public int getAppSeq() {
        return appSeq;
    }

    public byte[] getWupBuffer() {
        return wupBuffer;
    }

    public void putWupBuffer(byte[] b) {
        wupBuffer = b;
    }
}
