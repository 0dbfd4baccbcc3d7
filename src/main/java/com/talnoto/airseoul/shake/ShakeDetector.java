/*
 * Turns accelerometer readings into counted shake events. Each sample is scaled to units of
 * gravity, and a sample whose total force passes the threshold counts as a shake unless it falls
 * inside the slop window of the previous shake. The shake count and the time of the last counted
 * shake live in fields kept across calls, so one instance tracks one stream of sensor events.
 */
package com.talnoto.airseoul.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake(int count);
    }

    /**
     * A shake is counted only when total force exceeds 2.7 times gravity, while a device at rest
     * reads about 1.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener listener;
    private long shakeTimestamp;
    private int shakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Strong samples within 500 ms of the last counted shake are ignored, so one physical
            // shake counts once; for example, with the last shake at 10000 and now at 10300, 10500
            // > 10300 and the sample is dropped.
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now)
                return;

            // A gap over 3000 ms starts a new series; for example, last shake 10000 and now 14000
            // resets the count, which becomes 1 below. Because shakeTimestamp starts at 0, the
            // first shake always resets.
            if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
                shakeCount = 0;

            shakeTimestamp = now;
            final int shakeCount = ++this.shakeCount;

            if (listener != null)
                listener.onShake(shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
