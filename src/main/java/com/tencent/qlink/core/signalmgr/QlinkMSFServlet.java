package com.tencent.qlink.core.signalmgr;

import android.content.Intent;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import mqq.app.MSFServlet;

/**
 * Carries a request of the MSF channel to the server and hands the reply back to the channel.
 */
public class QlinkMSFServlet extends MSFServlet {

    @Override
    public void service(Intent intent) {
        // The request travels as an extra keyed by ToServiceMsg's simple class name.
        sendToMSF(intent, (ToServiceMsg) intent.getSerializableExtra(ToServiceMsg.class.getSimpleName()));
    }

    @Override
    public void onReceive(Intent request, FromServiceMsg response) {
        // The same request is read back so the channel can pair it with its response.
        ToServiceMsg req = (ToServiceMsg) request.getSerializableExtra(ToServiceMsg.class.getSimpleName());
        ((QlinkAppInterface) getAppRuntime()).getSignalMgr().getMsfChannel().handleResponse(req, response);
    }
}
