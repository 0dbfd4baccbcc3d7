package com.talnoto.airseoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talnoto.airseoul.web.AirSeoulInterface;
import com.talnoto.airseoul.web.LocalWebInterface;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startLoadsStartPageWithBothInterfaces() {
        assertEquals(activity.getString(R.string.start_url), web().getLastLoadedUrl());
        assertNotNull(web().getJavascriptInterface(LocalWebInterface.NAME));
        assertNotNull(web().getJavascriptInterface(AirSeoulInterface.NAME));
    }
}
