/*
 * Checks ShakeDetector's counting with accelerometer samples on the y axis, given in multiples of
 * gravity. The listener receives the running shake count. From the timings, a spike 400 ms after a
 * counted one is ignored and one 600 ms after is counted. A gap of 2.9 s continues the count,
 * while a gap of 3.1 s starts it over at 1.
 */
package com.talnoto.airseoul.shake;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** ShakeDetector's package is instrumented so that its clock is Robolectric's, moved by SystemClock.sleep. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talnoto.airseoul.shake")
public class ShakeDetectorTest {
    private final ShakeDetector detector = new ShakeDetector();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * Only the y component is set, at g times standard gravity; for example, sample(3F) sends
     * about 29.4 m/s².
     */
    private void sample(float g) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{0, g * SensorManager.GRAVITY_EARTH, 0}).build());
    }

    @Test
    public void spikesCountOnceWithinTheSlopAndStartOverAfterAPause() {
        List<Integer> counts = new ArrayList<>();
        // Each count given to the listener is appended, so the list records the whole sequence.
        detector.setOnShakeListener(counts::add);
        // Moves the clock well past zero before the first sample.
        SystemClock.sleep(10_000);

        sample(1F);
        // A value of 2.6 g is still below the shake threshold, so nothing is counted.
        sample(2.6F);
        assertEquals(List.of(), counts);

        sample(3F);
        // The second spike comes 400 ms after the first and falls inside the slop, so the count
        // stays at 1.
        SystemClock.sleep(400);
        sample(3F);
        assertEquals(List.of(1), counts);

        SystemClock.sleep(200);
        sample(3F);
        // 200 ms after the ignored spike, a spike counts 2; a spike 2.9 s later still continues
        // the count to 3.
        SystemClock.sleep(2_900);
        sample(3F);
        assertEquals(List.of(1, 2, 3), counts);

        // After a 3.1 s pause, the next spike starts over at 1.
        SystemClock.sleep(3_100);
        sample(3F);
        assertEquals(List.of(1, 2, 3, 1), counts);
    }
}
