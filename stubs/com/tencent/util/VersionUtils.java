// Host stand-in: Android version checks.
package com.tencent.util;

import android.os.Build;

public class VersionUtils {
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }
}
