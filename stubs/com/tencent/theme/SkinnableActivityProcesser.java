// Host stand-in: the host's skin (theme) processor for an activity; the plug-in uses no skins.
package com.tencent.theme;

import android.app.Activity;

public class SkinnableActivityProcesser {
    public interface Callback {
    }

    public SkinnableActivityProcesser(Activity activity, Callback callback) {
    }

    public void destory() {
    }
}
