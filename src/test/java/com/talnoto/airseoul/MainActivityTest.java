/*
 * Checks MainActivity's startup, swipe-back and shake behaviour through the activity that AppTest
 * starts. The first test checks what the start page was loaded with. The permission test grants
 * permissions step by step and builds fresh activities, since the request is made only in
 * onCreate. The swipe test sends synthetic touch sequences, and the shake test sends one
 * accelerometer event through the sensor manager's shadow.
 */
package com.talnoto.airseoul;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talnoto.airseoul.web.AirSeoulInterface;
import com.talnoto.airseoul.web.LocalWebInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class MainActivityTest extends AppTest {

    @Test
    public void startLoadsStartPageWithBothInterfaces() {
        // The start URL comes from a string resource, and both interfaces must be registered by
        // the time it loads.
        assertEquals(activity.getString(R.string.start_url), web().getLastLoadedUrl());
        assertNotNull(web().getJavascriptInterface(LocalWebInterface.NAME));
        assertNotNull(web().getJavascriptInterface(AirSeoulInterface.NAME));
    }

    private static String[] requestedAtStart() {
        // A new activity is built because the denied list is computed only during onCreate.
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null means requestPermissions was never called for that activity.
        return shadowOf(started).getLastRequestedPermission() == null
                ? null : shadowOf(started).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void startAsksForTheDeniedPermissionsOnly() {
        // The request follows the order of the use calls in onCreate; location expands to coarse
        // then fine, and storage to media images then video at the SDK level the tests run on.
        assertArrayEquals(new String[]{POST_NOTIFICATIONS, CALL_PHONE, CAMERA, ACCESS_COARSE_LOCATION,
                        ACCESS_FINE_LOCATION, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granting three of the seven leaves the other four, still in their original order, for
        // the next start.
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS, CAMERA, READ_MEDIA_VIDEO);
        assertArrayEquals(new String[]{CALL_PHONE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_MEDIA_IMAGES},
                requestedAtStart());

        shadowOf(activity.getApplication()).grantPermissions(CALL_PHONE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_MEDIA_IMAGES);
        // Once all seven are granted, the denied array is empty and no request is made.
        assertNull(requestedAtStart());
    }

    /**
     * Sends a swipe from fromX that moves 400 pixels to the right within 20 ms at a fixed height.
     */
    private void fling(float fromX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX + 200, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, fromX + 400, 500, 0));
    }

    @Test
    public void flingFromTheLeftEdgeGoesBackWhenThereIsHistory() {
        // With no history, an edge swipe neither goes back nor finishes the activity.
        fling(10);
        assertEquals(0, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web().setCanGoBack(true);
        // A swipe starting at x = 100 is not taken as an edge swipe, even though the view now has
        // history.
        fling(100);
        assertEquals(0, web().getGoBackInvocations());
        fling(10);
        assertEquals(1, web().getGoBackInvocations());
    }

    @Test
    public void shakeReloadsThePageWhileResumed() {
        SensorManager sensorManager = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A spike of three times gravity on the x axis is enough for the detector to report a
        // shake.
        float[] spike = {3 * SensorManager.GRAVITY_EARTH, 0, 0};
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, spike).build());
        // onShake reloads the top view exactly once for this single spike.
        assertEquals(1, web().getReloadInvocations());

        controller.pause();
        // Pausing must unregister the detector from the sensor manager, so no listener remains.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }
}
