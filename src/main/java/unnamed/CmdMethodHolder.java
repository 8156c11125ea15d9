/*
 * Pairs a reflective Method with the object to invoke it on, plus the dispatcher given at
 * construction.
 */
package unnamed;

import com.tencent.qlink.service.ServiceCmdDispatcher;

import java.lang.reflect.Method;

public class CmdMethodHolder {
    public Method method;
    public Object target;
    final ServiceCmdDispatcher dispatcher;

    public CmdMethodHolder(ServiceCmdDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
