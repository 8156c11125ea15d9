// Host stand-in: the binder interface the host uses to send commands to QlinkService.
package cooperation.qlink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IQlinkService extends IInterface {
    String DESCRIPTOR = "cooperation.qlink.IQlinkService";

    void forwardMsg(SendMsg msg);

    abstract class Stub extends Binder implements IQlinkService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQlinkService asInterface(IBinder binder) {
            // Remote binders give null; generated AIDL stubs return a Proxy instead.
            return binder == null ? null : (IQlinkService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
