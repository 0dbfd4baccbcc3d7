/*
 * Connects page JavaScript to native features through one entry, handleMessage, which takes a JSON
 * request with id, method and params and uses reflection to call the private method of that name
 * in this class. Each handler replies, often later from an async callback, through
 * sendResponseMessage, which calls the page's handleMessage function with JSON holding the same id
 * plus result or error, so the page matches replies to requests by id. handlers holds each id from
 * dispatch until its reply. The handlers cover biometric prompts, login through the kakao, naver
 * and google clients, push token, location, stored login info, version and opening links.
 */
package com.talnoto.airseoul.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoto.airseoul.oauth.Google;
import com.talnoto.airseoul.oauth.Kakao;
import com.talnoto.airseoul.oauth.Naver;
import com.talnoto.airseoul.oauth.OAuth;
import com.talnoto.airseoul.utils.BiometricHelper;
import com.talnoto.airseoul.utils.Logger;
import com.talnoto.airseoul.utils.Storage;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalWebInterface {

    private static LocalWebInterface instance;
    public static final String NAME = "AppgriderNative";

    private AppCompatActivity activity;
    private WebView webView;
    // 각 메소드의 호출 요청 아이디
    private Map<String, String> handlers = Collections.synchronizedMap(new HashMap<>());
    private Kakao kakao;
    private Naver naver;
    private Google google;

    public LocalWebInterface(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        kakao = new Kakao(activity);
        naver = new Naver(activity);
        google = new Google(activity);
    }

    /**
     * Returns the first instance ever created; while the static field is set, later activity and
     * WebView arguments are ignored.
     */
    public static LocalWebInterface getInstance(AppCompatActivity activity, WebView webView) {
        if (instance == null) {
            instance = new LocalWebInterface(activity, webView);
        }
        return instance;
    }

    @JavascriptInterface
    public void handleMessage(String message) {
        Logger.error("handleMessage");
        String id = null;
        try {
            JSONObject request = new JSONObject(message);
            // getString and getJSONArray throw when a key is missing, so a request without params,
            // e.g. {"id":"1","method":"version"}, fails here; a request for a one-argument handler
            // sends an empty array, e.g. "params":[].
            id = request.getString("id");
            String method = request.getString("method");
            JSONArray array = request.getJSONArray("params");
            String[] params = null;

            if ((array != null) && (0 < array.length())) {
                params = new String[array.length()];

                for (int i = 0; i < array.length(); i++) {
                    // getString coerces non-string items, e.g. the number 5 becomes "5".
                    params[i] = array.getString(i);
                }
            }
            // The id is recorded before dispatch so the reply can remove it; the map is
            // synchronized because puts happen on the bridge thread and removals can happen from
            // callbacks on other threads.
            handlers.put(id, "");

            if (params == null) {
                // The signature is chosen by params: an empty array looks up (String id), a
                // non-empty one (String id, String[] params). getDeclaredMethod finds private
                // methods, and invoke may call them because the call comes from this same class.
                Method m = this.getClass().getDeclaredMethod(method, String.class);
                m.invoke(this, id);

            } else {
                Method m = this.getClass().getDeclaredMethod(method, String.class, String[].class);
                m.invoke(this, id, params);
            }

        } catch (Exception e) {
            // Malformed JSON, an unknown method name, the wrong number of arguments, or an
            // exception thrown inside a handler all reply here with error "not yet"; id is still
            // null if parsing failed before it was read.
            e.printStackTrace();

            sendResponseMessage(id, null, "not yet");
        }
    }

    private void sendResponseMessage(String id, String result, String error) {
        JSONObject response = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a success reply has no error
            // field and a failure reply has no result field.
            response.put("id", id);
            response.put("result", result);
            response.put("error", error);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // pass the JSON text as an escaped string literal
        runJavascript(String.format("handleMessage(%s)", JSONObject.quote(response.toString())));

        // This runs for every reply; a second reply for the same id still reaches the page but
        // finds nothing to remove.
        if (handlers.containsKey(id)) {
            handlers.remove(id);
            Logger.error("handlers size: " + handlers.size());
        }
    }

    private void runJavascript(String script) {
        Logger.debug("call javascript");

        // Bridge and callback threads hand off to the UI thread, where evaluateJavascript must
        // run; the script's return value is only logged.
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, value -> {
            Logger.error(".onReceiveValue: " + value);
        }));
    }

    private void oauthLoginSucceeded(String id, Map<String, String> values) {
        Logger.error(values.toString());
        int count = 0;

        // Builds the text by hand with &quot; entities in place of quote marks, in the map's
        // iteration order, e.g. {a=1} becomes {&quot;a&quot;:&quot;1&quot;}; sendResponseMessage
        // then sends this text as the result string.
        String result = "{";
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (0 < count) {
                result += ",";
            }
            result += String.format("&quot;%s&quot;:&quot;%s&quot;", entry.getKey(), entry.getValue());
            count++;
        }
        result += "}";

        sendResponseMessage(id, result, null);
    }

    private void biometric(String id) {
        Logger.error("biometric " + id);

        // The bridge call arrives on a background thread, so the prompt is built and started on
        // the UI thread.
        this.activity.runOnUiThread(() -> {
            BiometricHelper helper = new BiometricHelper(activity);
            helper.setPromptInfo("생체인식 인증 시도", "", "인증 취소");
            helper.authenticate(new BiometricHelper.OnResultListener() {

                @Override
                public void succeeded() {
                    sendResponseMessage(id, "succeeded", null);
                }

                // A failed attempt sends no reply, so only succeeded or error answers this
                // request.
                @Override
                public void failed() {
                }

                @Override
                public void error(int errorCode, CharSequence errString) {
                    // e.g. errString "Canceled" with code 10 gives "Canceled (10)".
                    String error = String.format("%s (%d)", errString, errorCode);
                    sendResponseMessage(id, null, error);
                }
            });
        });
    }

    private void snslogin(String id, String[] params) {
        // Dispatch reaches this method only with a non-empty params array, so params[0] exists and
        // names the provider.
        Logger.error("snslogin " + id + ", " + params[0]);

        if ("kakao".equals(params[0])) {
            kakao.login(new OAuth.OnResultListener() {

                @Override
                public void succeeded(Map<String, String> map) {
                    oauthLoginSucceeded(id, map);
                }

                @Override
                public void failed(String reason) {
                    Logger.error("failed " + reason);
                    sendResponseMessage(id, null, reason);
                }
            });

        } else if ("naver".equals(params[0])) {
            naver.login(new OAuth.OnResultListener() {

                @Override
                public void succeeded(Map<String, String> map) {
                    oauthLoginSucceeded(id, map);
                }

                @Override
                public void failed(String reason) {
                    Logger.error("failed " + reason);
                    sendResponseMessage(id, null, reason);
                }
            });

        } else if ("google".equals(params[0])) {
            google.login(new OAuth.OnResultListener() {

                @Override
                public void succeeded(Map<String, String> map) {
                    oauthLoginSucceeded(id, map);
                }

                @Override
                public void failed(String reason) {
                    Logger.error("failed " + reason);
                    sendResponseMessage(id, null, reason);
                }
            });

        } else {
            // An unknown provider gets the same "not yet" error as a failed dispatch.
            sendResponseMessage(id, null, "not yet");
        }
    }

    private void messaging(String id) {
        Logger.error("messaging " + id);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                // The reply's error text is the toString of the task's exception.
                sendResponseMessage(id, null, task.getException().toString());
                return;
            }

            Logger.error(task.getResult());
            sendResponseMessage(id, task.getResult(), null);
        });
    }

    private void version(String id) {
        Logger.error("version " + id);
        // The version is a fixed string here and is not read from the package.
        String version = "2.0.4";
        sendResponseMessage(id, version, null);
    }

    private void update(String id, String[] params) {
        Logger.error("update " + id);

        // params[0] is the package id added to the store details URL. If no app can open the URL,
        // startActivity throws and the catch in handleMessage replies "not yet" instead of
        // success.
        executeActivity("https://play.google.com/store/apps/details?id=" + params[0]);

        sendResponseMessage(id, "succeeded", null);
    }

    private void login(String id, String[] params) {
        Logger.error("login " + id);

        // Exactly two params are joined with a comma, e.g. ["a","b"] is stored as "a,b"; any other
        // count gets a fixed error text.
        if (params.length == 2) {
            String loginInfo = String.format("%s,%s", params[0], params[1]);
            Storage.saveString(activity, Storage.KeyLoginInfo, loginInfo);

            sendResponseMessage(id, "succeeded", null);

        } else {
            sendResponseMessage(id, null, "로그인 정보를 확인해주세요.");
        }
    }

    private void autologin(String id) {
        Logger.error("autologin " + id);
        String loginInfo = Storage.loadString(activity, Storage.KeyLoginInfo);

        // only the app's own site gets the login info
        activity.runOnUiThread(() -> {
            // Both checks run on the UI thread because isAppPage reads the WebView URL.
            if ((loginInfo != null) && LocalWebView.isAppPage(webView)) {
                sendResponseMessage(id, loginInfo, null);

            } else {
                sendResponseMessage(id, null, "로그인 정보가 없습니다.");
            }
        });
    }

    private void location(String id) {
        Logger.error("location " + id);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);
        // getLastLocation gives null when no location is cached, and the reply is then a fixed
        // error. Passing activity ties the success listener to the activity lifecycle; the failure
        // listener is not tied to it.
        client.getLastLocation().addOnSuccessListener(activity, location -> {
            if (location == null) {
                sendResponseMessage(id, null, "위치 정보가 없습니다.");
                return;
            }
            // Locale.US keeps a dot as the decimal separator, and %f prints six decimals, e.g. 1.5
            // and 2.25 give "1.500000,2.250000".
            String result = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
            sendResponseMessage(id, result, null);

        }).addOnFailureListener(exception -> sendResponseMessage(id, null, exception.getLocalizedMessage()));
    }

    private void link(String id, String[] params) {
        Logger.error("link " + id + ", " + params[0]);

        // Success is reported only after the intent has started; if startActivity throws,
        // handleMessage's catch replies with "not yet".
        executeActivity(params[0]);
        sendResponseMessage(id, "succeeded", null);
    }

    private void executeActivity(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));

        activity.startActivity(intent);
    }
}
