package com.talnoto.airseoul.web;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.talnoto.airseoul.utils.Logger;

public class LocalWebView extends WebView {

    public LocalWebView(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        Logger.error("privateImeOptions: " + outAttrs.privateImeOptions);
        outAttrs.privateImeOptions = "defaultInputmode=english";
        Logger.error("privateImeOptions: " + outAttrs.privateImeOptions);
        return ic;
    }
}
