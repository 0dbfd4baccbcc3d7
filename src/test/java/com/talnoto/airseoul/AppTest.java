/*
 * Base of the Robolectric tests. Before each test, it runs MainActivity through setup (create,
 * start, resume), then finds the container as the content view's first child and the main web view
 * as the container's first child. web() exposes that view's shadow for reading loads, evaluated
 * scripts and clients. idle() runs the tasks posted to the main looper so that posted answers
 * arrive.
 */
package com.talnoto.airseoul;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.talnoto.airseoul.web.LocalWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as Robolectric launches the app, and finds its web views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ViewGroup container;
    protected LocalWebView webView;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Relies on MainActivity passing the FrameLayout container straight to setContentView.
        container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 stays the main view even after popups are stacked above it.
        webView = (LocalWebView) container.getChildAt(0);
    }

    protected ShadowWebView web() {
        return shadowOf(webView);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
