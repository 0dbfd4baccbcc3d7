/*
 * A base screen that feeds the default accelerometer into a ShakeDetector and passes each shake to
 * the subclass through onShake(). The detector is built in onCreate, registered in onResume and
 * unregistered in onPause, so shakes are only seen between resume and pause.
 */
package com.talnoto.airseoul.shake;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.talnoto.airseoul.BaseActivity;

public abstract class ShakeDetectorActivity extends BaseActivity {
    private SensorManager sensorManager;
    private Sensor sensor;
    private ShakeDetector shakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.shakeDetector = new ShakeDetector();
        // The shake count is dropped, so subclasses learn only that a shake happened, not how many
        // in a row.
        this.shakeDetector.setOnShakeListener(count -> onShake());
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.sensorManager.unregisterListener(shakeDetector);
    }

    public abstract void onShake();
}
