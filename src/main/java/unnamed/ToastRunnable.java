/*
 * Shows a toast built from the application context and the stored string resource, passing the
 * stored duration to show. Being a Runnable, it can be posted to a handler.
 */
package unnamed;

import com.tencent.mobileqq.widget.QQToast;
import com.tencent.qphone.base.util.BaseApplication;

public final class ToastRunnable implements Runnable {
    final int duration;
    final int textRes;

    public ToastRunnable(int textRes, int duration) {
        this.textRes = textRes;
        this.duration = duration;
    }

    @Override
    public void run() {
        QQToast.makeText(BaseApplication.getContext(), 2, this.textRes, 0).show(this.duration);
    }
}
