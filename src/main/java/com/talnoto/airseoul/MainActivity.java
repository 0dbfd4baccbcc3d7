/*
 * Hosts the web application in a stack of web views inside one FrameLayout. onCreate builds the
 * container, the swipe detector and the loading indicator, sets up the first LocalWebView with the
 * clients and both JavaScript interfaces, loads the start URL, and then requests any permissions
 * still denied. addWebView puts each further view on top of the same container, so the last child
 * is the one that back presses, shakes and reloads act on. Every touch passes through the swipe
 * detector before normal dispatch. pageStarted and pageFinished show and hide the indicator.
 */
package com.talnoto.airseoul;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.talnoto.airseoul.shake.ShakeDetectorActivity;
import com.talnoto.airseoul.utils.AppPermissions;
import com.talnoto.airseoul.utils.IndicateView;
import com.talnoto.airseoul.utils.Logger;
import com.talnoto.airseoul.utils.SwipeBackDetector;
import com.talnoto.airseoul.web.AirSeoulInterface;
import com.talnoto.airseoul.web.LocalDownloadListener;
import com.talnoto.airseoul.web.LocalWebChromeClient;
import com.talnoto.airseoul.web.LocalWebInterface;
import com.talnoto.airseoul.web.LocalWebView;
import com.talnoto.airseoul.web.LocalWebViewClient;

/**
 * Shows the web application in a LocalWebView; popups opened by its pages are stacked on top.
 */
public class MainActivity extends ShakeDetectorActivity {
    /**
     * Child 0 is the first web view made in onCreate; views from addWebView follow in the order
     * they were added.
     */
    private FrameLayout container;
    /**
     * One instance is set on every web view by setUp, and onBackPressed closes popups through its
     * onCloseWindow.
     */
    private LocalWebChromeClient webChromeClient;
    private LocalWebInterface webInterface;
    private AirSeoulInterface airSeoulInterface;
    private SwipeBackDetector swipeBackDetector;
    private IndicateView indicateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so any logging done while the views below are built already uses the package
        // name as its tag.
        Logger.setLogTag(getPackageName());

        container = new FrameLayout(this);
        setContentView(container);
        swipeBackDetector = new SwipeBackDetector(this);
        swipeBackDetector.setWebViewContainer(container);
        indicateView = new IndicateView(this);

        // Made here, before the activity starts, as they register for activity results.
        webChromeClient = new LocalWebChromeClient(this);
        // The web view is made before the two interfaces because both take it in their
        // constructors.
        LocalWebView webView = new LocalWebView(this);
        webInterface = new LocalWebInterface(this, webView);
        airSeoulInterface = new AirSeoulInterface(this, webView);
        // setUp reads webChromeClient and webInterface, so they must be assigned above before this
        // call.
        setUp(webView);
        // Loads only after setUp, so the first page already has its clients and both JavaScript
        // interfaces.
        webView.loadUrl(getString(R.string.start_url));

        AppPermissions permissions = new AppPermissions(this);
        permissions.useNotifications();
        permissions.useCallPhone();
        permissions.useCamera();
        permissions.useLocation();
        permissions.useExternalStorage();
        // Only permissions not yet granted come back here; when all are granted, the array is
        // empty and no request is made.
        String[] denied = permissions.getDeniedPermissions();
        if (denied.length > 0)
            ActivityCompat.requestPermissions(this, denied, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with multiple-window support, this lets a page's window.open reach the chrome
        // client's onCreateWindow instead of replacing the current page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new LocalWebViewClient(this));
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(new LocalDownloadListener(this));
        // Every view set up here, popups included, gets the same two interface instances under
        // their NAME constants.
        webView.addJavascriptInterface(webInterface, LocalWebInterface.NAME);
        webView.addJavascriptInterface(airSeoulInterface, AirSeoulInterface.NAME);
        // Adding the view last makes it the top view that topWebView returns.
        container.addView(webView);
    }

    private WebView topWebView() {
        // Reads the last child, which is the most recently added view still in the container.
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    public WebView addWebView() {
        // The view is already added to the container when it is returned, so the caller only hands
        // it on.
        LocalWebView webView = new LocalWebView(this);
        setUp(webView);
        return webView;
    }

    public void removeWebView(WebView webView) {
        container.removeView(webView);
    }

    public void pageStarted(String url) {
        // Hiding before showing resets the indicator on every start, even when the previous page
        // never finished.
        indicateView.hide();
        indicateView.show(this);
    }

    public void pageFinished(String url) {
        indicateView.hide();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector only watches the event; it is still dispatched normally, and the detector's
        // handling cannot consume it.
        swipeBackDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        WebView webView = topWebView();
        // Checks are made in order: go back in the top view's own history first, then close a
        // popup the same way a page's window.close would, and leave the activity only when the
        // main view has no history.
        if (webView.canGoBack())
            webView.goBack();
        else if (container.getChildCount() > 1)
            webChromeClient.onCloseWindow(webView);
        else
            super.onBackPressed();
    }

    @Override
    public void onShake() {
        // Only the view on top is reloaded.
        topWebView().reload();
    }
}
