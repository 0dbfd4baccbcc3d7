package com.talnoto.airseoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.talnoto.airseoul.web.AirSeoulInterface;
import com.talnoto.airseoul.web.LocalWebInterface;
import com.talnoto.airseoul.web.LocalWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsStartPageWithBothInterfaces() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FrameLayout container = (FrameLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LocalWebView webView = (LocalWebView) container.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(activity.getString(R.string.start_url), shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface(LocalWebInterface.NAME));
        assertNotNull(shadow.getJavascriptInterface(AirSeoulInterface.NAME));
    }
}
