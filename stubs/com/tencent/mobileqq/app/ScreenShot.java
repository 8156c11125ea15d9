// Host stand-in: the host's screenshot of an activity's window, taken when the user shakes the
// device; here it holds the window's picture until released.
package com.tencent.mobileqq.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;

public class ScreenShot {
    private Bitmap shot;

    public ScreenShot(Window window) {
        View root = window.getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
        }
    }

    public Bitmap getBitmap() {
        return shot;
    }

    public void release() {
        shot = null;
    }
}
