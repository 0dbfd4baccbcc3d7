/*
 * Decides where each WebView navigation goes and passes page start and finish to MainActivity.
 * http, https and javascript URLs stay in the WebView, intent: URLs are parsed and launched as
 * browsable intents, and any other scheme goes to an external app through ACTION_VIEW, with a
 * store page as the fallback when the target app is missing.
 */
package com.talnoto.airseoul.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoto.airseoul.MainActivity;
import com.talnoto.airseoul.utils.Logger;

import java.net.URISyntaxException;

public class LocalWebViewClient extends WebViewClient {

    private AppCompatActivity activity;

    public LocalWebViewClient(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Logger.error(getClass().getSimpleName() + ".shouldOverrideUrlLoading");

        Uri uri = request.getUrl();
        String url = uri.toString();
        Logger.error(url);

        boolean http = URLUtil.isHttpUrl(url);
        boolean https = URLUtil.isHttpsUrl(url);
        boolean js = URLUtil.isJavaScriptUrl(url);
        if (http || https || js) {
            // The base WebViewClient returns false, so the WebView loads these URLs itself.
            return super.shouldOverrideUrlLoading(view, request);
        }

        if ("intent".equals(uri.getScheme())) {
            return startSchemeIntent(url);
        }

        try {
            // After the external app starts, returning true stops the WebView from loading a
            // scheme it cannot show.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        } catch (Exception exception) {
            if ("kakaotalk".equals(uri.getScheme())) { // 카카오톡 설치되지않았을경우, 카카오톡 다운로드 페이지로 이동
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                activity.startActivity(intent);
                return true;

            } else {
                // Returning false for other schemes with no app lets the WebView try the load
                // itself.
                return false;
            }
        }
        return true;
    }

    /**
     * Both page callbacks cast the activity to MainActivity, so this client works only in that
     * activity.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.error(getClass().getSimpleName() + ".onPageStarted " + url);
        super.onPageStarted(view, url, favicon);

        // URL 변경 콜백 처리
        ((MainActivity) activity).pageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        ((MainActivity) activity).pageFinished(url);
    }

    private boolean startSchemeIntent(String url) {
        Intent intent;
        try {
            // URI_INTENT_SCHEME reads an intent:...#Intent;...;end URL into an Intent with its
            // action, package and extras; a malformed one returns false so the WebView handles it.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing the component and selector leave only the action, data
            // and package to choose the target, which must be an activity that accepts browsable
            // links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

        } catch (URISyntaxException exception) {
            exception.printStackTrace();
            return false;
        }

        try {
            activity.startActivity(intent);
            return true;

        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            String packageName = intent.getPackage();
            Logger.error("PackageName: " + packageName);

            // When no activity matches, the package named in the URL, if any, opens on the store
            // details page; with no package, false passes the URL back to the WebView.
            if (!TextUtils.isEmpty(packageName)) {
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                activity.startActivity(market);
                return true;
            }
            return false;
        }
    }
}
