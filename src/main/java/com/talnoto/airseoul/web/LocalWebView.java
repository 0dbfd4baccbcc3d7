/*
 * A WebView that puts a private IME option on each input connection it creates, asking the
 * keyboard to start in English input, plus a static check of whether a WebView shows a page on the
 * app's own host.
 */
package com.talnoto.airseoul.web;

import android.content.Context;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.talnoto.airseoul.R;
import com.talnoto.airseoul.utils.Logger;

public class LocalWebView extends WebView {

    public LocalWebView(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        Logger.error("privateImeOptions: " + outAttrs.privateImeOptions);
        // Set after super has filled outAttrs, so it replaces any privateImeOptions value super
        // wrote.
        outAttrs.privateImeOptions = "defaultInputmode=english";
        Logger.error("privateImeOptions: " + outAttrs.privateImeOptions);
        return ic;
    }

    /**
     * Whether the view shows a page of the app's own site, the host of start_url; call it on the
     * main thread.
     */
    public static boolean isAppPage(WebView webView) {
        String url = webView.getUrl();
        String host = Uri.parse(webView.getContext().getString(R.string.start_url)).getHost();
        return (url != null) && host.equals(Uri.parse(url).getHost());
    }
}
