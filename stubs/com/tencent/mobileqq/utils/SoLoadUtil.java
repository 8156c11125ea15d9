// Host stand-in: loads a native library shipped by the host; a library the host does not ship is
// skipped, as the plug-in's own library carries what it needs.
package com.tencent.mobileqq.utils;

import android.content.Context;

public class SoLoadUtil {
    public static boolean loadNativeLibrary(Context context, String name, int flags, boolean report) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
