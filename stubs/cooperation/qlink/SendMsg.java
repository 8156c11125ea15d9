// Host stand-in: one command from the host to the plug-in's service, with its data.
package cooperation.qlink;

import android.os.Bundle;

public class SendMsg {
    private final String serviceCmd;
    public Bundle bundle = new Bundle();

    public SendMsg(String serviceCmd) {
        this.serviceCmd = serviceCmd;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }
}
