/*
 * Runnable that registers the static shake listener of QlinkBaseActivity for the default
 * accelerometer at the fastest sensor rate. It takes the sensor manager from the held activity.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tencent.qlink.activity.base.QlinkBaseActivity;

public class RegisterShakeListenerTask implements Runnable {
    final QlinkBaseActivity activity;

    public RegisterShakeListenerTask(QlinkBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(QlinkBaseActivity.shakeListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
}
