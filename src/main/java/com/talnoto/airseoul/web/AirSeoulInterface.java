/*
 * Gives page JavaScript methods, under the bridge name in NAME, to save, read and clear a login
 * string in Storage and to fetch the Firebase messaging token. Methods that return data do so
 * later: runJavascript calls a named page function, get_Login_Info or setPushToken, on the UI
 * thread, so the page must define those functions. getInstance caches the first instance in a
 * static field, so later calls keep the activity and WebView passed first.
 */
package com.talnoto.airseoul.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoto.airseoul.utils.Logger;
import com.talnoto.airseoul.utils.Storage;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class AirSeoulInterface {

    private static AirSeoulInterface instance;
    public static final String NAME = "android";

    private final AppCompatActivity activity;
    private final WebView webView;

    public static AirSeoulInterface getInstance(AppCompatActivity activity, WebView webView) {
        if (instance == null) {
            instance = new AirSeoulInterface(activity, webView);
        }
        return instance;
    }

    public AirSeoulInterface(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Called by page script; the string the page passes replaces whatever was stored under
     * KeyLoginInfo.
     */
    @JavascriptInterface
    public void set_Login_Info(String loginInfo) {
        Logger.error("set_Login_Info");
        Storage.saveString(activity, Storage.KeyLoginInfo, loginInfo);
    }

    @JavascriptInterface
    public void get_Login_Info() {
        Logger.error("get_Login_Info");
        String loginInfo = Storage.loadString(activity, Storage.KeyLoginInfo);
        // only the app's own site gets the login info, as an escaped string literal
        activity.runOnUiThread(() -> {
            // The check runs inside runOnUiThread because WebView.getUrl must be called on the UI
            // thread. String.valueOf turns null into the text "null", so a missing value or a
            // foreign page reaches the script as the string "null" and not as a JavaScript null.
            String info = LocalWebView.isAppPage(webView) ? loginInfo : null;
            runJavascript(String.format("get_Login_Info(%s);", JSONObject.quote(String.valueOf(info))));
        });
    }

    @JavascriptInterface
    public void Logout() {
        Logger.error("Logout");
        Storage.remove(activity, Storage.KeyLoginInfo);
    }

    @JavascriptInterface
    public void getPushToken() {
        Logger.error("getPushToken");

        // The token arrives later on the Task listener; when the task fails the listener returns
        // early, so setPushToken is never called.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            Logger.error(task.getResult());
            runJavascript(String.format("setPushToken('%s');", task.getResult()));
        });
    }

    private void runJavascript(String script) {
        Logger.debug("call javascript");

        // Bridge calls arrive on a background thread, but evaluateJavascript must run on the UI
        // thread; the value the script returns is only logged.
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, value -> {
            Logger.error(".onReceiveValue: " + value);
        }));
    }
}
