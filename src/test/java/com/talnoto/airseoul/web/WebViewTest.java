/*
 * Checks the web view's clients and listener on MainActivity's main view. The URL overrides are
 * tested against which apps resolve an intent. Other tests cover the loading overlay on the
 * window, popups stacked in the container and closed by window close or back, and the JavaScript
 * alert dialog. The file chooser, the download request and the keyboard's input options are
 * checked as well. The file chooser tests put a WebViewFactory provider in place around their run,
 * since FileChooserParams.parseResult needs one.
 */
package com.talnoto.airseoul.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnoto.airseoul.AppTest;
import com.talnoto.airseoul.utils.IndicateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewTest extends AppTest {

    private boolean overrides(String url) {
        // Every method of this proxy answers with the parsed Uri, which serves the request's
        // getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return web().getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    /** Installs an app that takes this intent. */
    private void install(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = shadowOf(activity.getPackageManager())
                .addActivityIfNotPresent(new android.content.ComponentName("com.example.app", "com.example.app.Main"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Turns the intent into its URI form so whole intents compare as strings; null means
        // nothing was started.
        return intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    @Test
    public void navigationKeepsWebUrlsAndHandsOthersToApps() throws Exception {
        // With checkActivities on, starting an activity that no installed app resolves throws, so
        // only intents that have handlers can be started.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clearNextStartedActivities();
        // Web and javascript URLs stay in the web view, and nothing is started.
        for (String url : new String[]{"http://example.com/", "https://example.com/", "javascript:void(0)"})
            assertFalse(url, overrides(url));
        assertNull(nextStarted());

        String app = "intent://open#Intent;scheme=example;package=com.example.app;end";
        // Only the store page for the intent's package is installed here, so the intent URL leads
        // to that package's market details.
        install(view("market://details?id=com.example.app"));
        assertTrue(overrides(app));
        assertEquals(view("market://details?id=com.example.app").toUri(Intent.URI_INTENT_SCHEME), nextStarted());

        // Once the parsed intent, with the browsable category added, resolves, that intent itself
        // is started instead of the store.
        Intent opened = Intent.parseUri(app, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        install(opened);
        assertTrue(overrides(app));
        assertEquals(opened.toUri(Intent.URI_INTENT_SCHEME), nextStarted());

        // A tel URL with no app to take it is left to the web view.
        assertFalse(overrides("tel:0212345678"));
        install(view("tel:0212345678"));
        assertTrue(overrides("tel:0212345678"));
        assertEquals(view("tel:0212345678").toUri(Intent.URI_INTENT_SCHEME), nextStarted());

        // The kakaotalk scheme leads to the store page for com.kakao.talk.
        install(view("market://details?id=com.kakao.talk"));
        assertTrue(overrides("kakaotalk://inappbrowser"));
        assertEquals(view("market://details?id=com.kakao.talk").toUri(Intent.URI_INTENT_SCHEME), nextStarted());
    }

    private IndicateView overlay() {
        // The overlay is looked for among the window decor's children, so it covers the whole
        // window and not just the container.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof IndicateView)
                return (IndicateView) decor.getChildAt(i);
        return null;
    }

    @Test
    public void loadingOverlayCoversTheWindowUntilThePageHasLoaded() {
        // Starting a page must put exactly one indicator on the window.
        web().getWebViewClient().onPageStarted(webView, "https://example.com/", null);
        assertNotNull(overlay());

        // The successful-load callbacks run on the next load, so after it the finished page
        // removes the overlay.
        web().performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://example.com/next");
        idle();
        assertNull(overlay());
    }

    private WebView openPopup() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The transport travels in the message's obj, and the client fills in the new view before
        // the message is sent.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Returning true means the popup was created, and it goes on top as the container's second
        // child.
        assertTrue(web().getWebChromeClient().onCreateWindow(webView, false, true, message));
        assertEquals(2, container.getChildCount());
        assertSame(container.getChildAt(1), transport.getWebView());
        return transport.getWebView();
    }

    @Test
    public void popupsOpenOnTopAndCloseByWindowCloseOrBack() {
        WebView popup = openPopup();
        // Closing a popup removes it from the container and destroys it.
        web().getWebChromeClient().onCloseWindow(popup);
        assertEquals(1, container.getChildCount());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        popup = openPopup();
        shadowOf(popup).setCanGoBack(true);
        // The back press goes back in the popup's history first.
        activity.onBackPressed();
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        shadowOf(popup).setCanGoBack(false);
        // With no history left, back closes the popup, and the main view is alone again.
        activity.onBackPressed();
        assertEquals(1, container.getChildCount());

        web().setCanGoBack(true);
        activity.onBackPressed();
        // Once the popups are gone, back works on the main view's history.
        assertEquals(1, web().getGoBackInvocations());
    }

    @Test
    public void alertShowsTheMessageAndConfirms() {
        boolean[] confirmed = {false};
        // The receiver records whether the result was confirmed or cancelled.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the client shows its own dialog and must later confirm or cancel
        // the result.
        assertTrue(web().getWebChromeClient().onJsAlert(webView, "https://example.com/", "안녕하세요", result));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("안녕하세요", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the positive button confirms the JsResult.
        assertTrue(confirmed[0]);
    }

    /**
     * Asks for multiple image files; the capture flag decides between opening the camera directly
     * and offering a chooser.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        private final boolean capture;

        Params(boolean capture) {
            this.capture = capture;
        }

        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return capture; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    /** Opens the file chooser, answers it with the given result and returns what the page got. */
    private Uri[] choose(boolean capture, int resultCode, Intent data, List<Intent> started) {
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        assertTrue(web().getWebChromeClient().onShowFileChooser(webView, callback, new Params(capture)));
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        started.add(launched.intent);
        shadowOf(activity).receiveResult(launched.intent, resultCode, data);
        idle();
        // The page's callback must be called exactly once for each chooser, whatever the result.
        assertEquals(1, received.size());
        return received.get(0);
    }

    /**
     * FileChooserParams.parseResult asks the platform's WebView, which Robolectric lacks: this one
     * gives the picked file of an OK result, as the platform's does.
     */
    private static Object webViewProvider() {
        ClassLoader loader = WebViewTest.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK && args[1] != null
                        && ((Intent) args[1]).getData() != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        // Every method of this provider returns the statics above, so calls for its statics reach
        // that proxy.
        return Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics);
    }

    @Test
    public void fileUploadOffersCameraOrImagesAndHandsBackTheChoice() {
        // The static provider is set only for this test, and the finally block restores it even
        // when an assertion fails.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", webViewProvider());
        try {
            chooseFiles();
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
    }

    private void chooseFiles() {
        List<Intent> started = new ArrayList<>();
        // With capture on, the camera opens with an EXTRA_OUTPUT file from the app's FileProvider,
        // and an OK result with no data hands that output Uri back.
        Uri[] photo = choose(true, Activity.RESULT_OK, null, started);
        Intent camera = started.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.talnoto.airseoul.fileprovider", output.getAuthority());
        assertArrayEquals(new Uri[]{output}, photo);
        // Data without a Uri still counts as the camera's photo, so the second capture's own
        // output Uri is returned.
        photo = choose(true, Activity.RESULT_OK, new Intent(), started);
        assertArrayEquals(new Uri[]{started.get(1).getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, photo);

        Uri picked = Uri.parse("content://media/external/images/media/1");
        assertArrayEquals(new Uri[]{picked}, choose(false, Activity.RESULT_OK, new Intent().setData(picked), started));
        Intent chooser = started.get(2);
        // Without capture, an app chooser wraps an ACTION_PICK of external images and offers the
        // camera as an extra choice.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent album = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
        Intent[] offered = Arrays.copyOf(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS), 1, Intent[].class);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, offered[0].getAction());

        Uri second = Uri.parse("content://media/external/images/media/2");
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri(null, picked);
        clip.addItem(new ClipData.Item(second));
        several.setClipData(clip);
        // Several picked files arrive in ClipData and are handed back in clip order.
        assertArrayEquals(new Uri[]{picked, second}, choose(false, Activity.RESULT_OK, several, started));

        // A cancelled chooser hands null to the page, and the callback is still called.
        assertNull(choose(false, Activity.RESULT_CANCELED, null, started));
    }

    @Test
    public void downloadQueuesARequestIntoDownloads() {
        String url = "https://example.com/files/get?id=7";
        CookieManager.getInstance().setCookie(url, "session=abc");
        // The arguments are the URL, user agent, content disposition, MIME type and length, in
        // that order.
        web().getDownloadListener().onDownloadStart(url, "TestAgent/1.0", "attachment; filename=\"report.pdf\"", "application/pdf", 1024);

        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        // The request carries the page's user agent and the cookies that CookieManager holds for
        // that URL.
        assertTrue(request.getRequestHeaders().contains(android.util.Pair.create("User-Agent", "TestAgent/1.0")));
        assertTrue(request.getRequestHeaders().contains(android.util.Pair.create("Cookie", "session=abc")));
        // The file name comes from the content disposition, and the file goes into the public
        // Download directory.
        assertTrue(request.getDestination().toString(), request.getDestination().toString().endsWith("/Download/report.pdf"));
    }

    @Test
    public void keyboardOpensInEnglish() {
        EditorInfo info = new EditorInfo();
        webView.onCreateInputConnection(info);
        // Creating the input connection writes privateImeOptions asking the keyboard to open in
        // English mode.
        assertEquals("defaultInputmode=english", info.privateImeOptions);
    }
}
