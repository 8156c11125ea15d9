// Host stand-in: an accelerometer listener that calls onShake when the device is shaken
// (an acceleration beyond twice gravity).
package com.tencent.mobileqq.app;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.Sensor;

public abstract class ShakeListener implements SensorEventListener {
    public abstract void onShake();

    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
            onShake();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
