/*
 * Turns a fling that starts at the left screen edge into a back press, but only while the
 * container's first child can go back in its history. The host passes touch events to
 * onTouchEvent. onDown records whether the gesture began within 50 pixels of the left edge, and
 * onFling later reads that flag. setWebViewContainer must be called before any fling.
 */
package com.talnoto.airseoul.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackDetector {
    private AppCompatActivity activity;
    private GestureDetector detector;
    private ViewGroup container;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private boolean enableSwipeBack;

        @Override
        public boolean onDown(MotionEvent event) {
            // Reads the x position of the first pointer in pixels; a down at x=30 enables the back
            // swipe and one at x=80 does not.
            enableSwipeBack = event.getAxisValue(MotionEvent.AXIS_X, 0) <= 50F;
            return super.onDown(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            // Direction and speed are not checked, so any fling that began near the edge counts.
            if (!enabled())
                return super.onFling(e1, e2, vX, vY);

            if (enableSwipeBack) {
                activity.onBackPressed();
                return true;
            }

            return super.onFling(e1, e2, vX, vY);
        }
    };

    public SwipeBackDetector(AppCompatActivity activity) {
        this.activity = activity;
        this.detector = new GestureDetector(activity, gestureListener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void setWebViewContainer(final ViewGroup container) {
        this.container = container;
    }

    private boolean enabled() {
        if (container.getChildCount() > 0) {
            // The first child must be a WebView, and its history decides whether a swipe goes
            // back.
            WebView webView = (WebView) container.getChildAt(0);
            return webView.canGoBack();
        }

        return false;
    }
}
