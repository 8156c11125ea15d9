// Host stand-in: the host's toast; the type (icon) is not drawn.
package com.tencent.mobileqq.widget;

import android.content.Context;
import android.widget.Toast;

public class QQToast {
    private final Toast toast;

    private QQToast(Toast toast) {
        this.toast = toast;
    }

    public static QQToast makeText(Context context, int type, int textRes, int duration) {
        return new QQToast(Toast.makeText(context, textRes, duration));
    }

    public void show(int duration) {
        toast.setDuration(duration);
        toast.show();
    }
}
