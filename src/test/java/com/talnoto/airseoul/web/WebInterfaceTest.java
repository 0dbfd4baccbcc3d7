/*
 * Drives the two JavaScript interfaces as pages call them. LocalWebInterface takes JSON messages
 * with id, method and params, and answers by evaluating handleMessage with a JSON string literal
 * that holds the answer object. AirSeoulInterface's methods answer by calling named page
 * functions. Each test sends a call, runs the looper, and reads the last evaluated script back.
 * The tests cover saved login, app links, the push token, location, biometrics, social logins and
 * unknown methods.
 */
package com.talnoto.airseoul.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.data.NidProfile;
import com.talnoto.airseoul.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class WebInterfaceTest extends AppTest {
    /**
     * Incremented on each send, so every message has its own id; call checks that the answer
     * echoes it.
     */
    private int lastId;

    /** Calls AppgriderNative.handleMessage as a page does. */
    private void handleMessage(String message) {
        ((LocalWebInterface) web().getJavascriptInterface(LocalWebInterface.NAME)).handleMessage(message);
        // Answers can be posted rather than given at once, so the looper is run before the script
        // is read.
        idle();
    }

    private void send(String method, String... params) throws Exception {
        // For example, the first send("login", "id") produces
        // {"id":"1","method":"login","params":["id"]}.
        handleMessage(new JSONObject().put("id", String.valueOf(++lastId)).put("method", method)
                .put("params", new JSONArray(Arrays.asList(params))).toString());
    }

    /** The page's answer to the last message sent. */
    private JSONObject answer() throws Exception {
        String script = web().getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("handleMessage(") && script.endsWith(")"));
        // 14 is the length of "handleMessage(", so the substring is the argument alone; it is a
        // JSON string literal, nextValue unquotes it, and the resulting text is parsed again as
        // the answer object.
        return new JSONObject((String) new JSONTokener(script.substring(14, script.length() - 1)).nextValue());
    }

    private JSONObject call(String method, String... params) throws Exception {
        send(method, params);
        JSONObject answer = answer();
        // Confirms that the answer belongs to the message just sent and not to an earlier one.
        assertEquals(String.valueOf(lastId), answer.getString("id"));
        return answer;
    }

    private AirSeoulInterface android() {
        return (AirSeoulInterface) web().getJavascriptInterface(AirSeoulInterface.NAME);
    }

    @Test
    public void loginSavesInfoThatAutologinAnswers() throws Exception {
        assertEquals("로그인 정보가 없습니다.", call("autologin").getString("error"));
        // A login with only one parameter is rejected, and nothing is saved.
        assertEquals("로그인 정보를 확인해주세요.", call("login", "id").getString("error"));
        assertEquals("succeeded", call("login", "id", "s3cret").getString("result"));
        // autologin answers the saved id and password joined by a comma.
        assertEquals("id,s3cret", call("autologin").getString("result"));
        // The password must not appear in any log line.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains("s3cret"));

        // After the view loads a URL on another host, autologin no longer gives the saved info.
        webView.loadUrl("https://other.example/");
        assertEquals("로그인 정보가 없습니다.", call("autologin").getString("error"));
    }

    @Test
    public void versionLinkAndUpdate() throws Exception {
        assertEquals("2.0.4", call("version").getString("result"));

        assertEquals("succeeded", call("link", "https://example.com/a").getString("result"));
        // A link is opened as an ACTION_VIEW intent carrying the given URL.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/a", link.getDataString());

        assertEquals("succeeded", call("update", "com.example.app").getString("result"));
        // update opens the Play Store details page for the given package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushTokenReachesBothInterfaces() throws Exception {
        // The token is read straight from FirebaseMessaging, so both interfaces are compared
        // against the same value.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, call("messaging").getString("result"));

        android().getPushToken();
        idle();
        // getPushToken calls the page's setPushToken with the token in single quotes.
        assertEquals("setPushToken('" + token + "');", web().getLastEvaluatedJavascript());
    }

    /** The string that get_Login_Info hands to the page. */
    private String loginInfoGiven() throws Exception {
        android().get_Login_Info();
        idle();
        // The page function's name plus its opening parenthesis is removed from the front, and
        // ");" from the end.
        String call = "get_Login_Info(";
        String script = web().getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith(call) && script.endsWith(");"));
        // The argument is read as a JSON string literal, so quotes and backslashes in the value
        // have to arrive escaped.
        return (String) new JSONTokener(script.substring(call.length(), script.length() - 2)).nextValue();
    }

    @Test
    public void loginInfoOfTheAndroidInterface() throws Exception {
        // The value holds a single quote, a double quote and a backslash, to check that it
        // survives being written into the script.
        String info = "id,p'w\"\\";
        android().set_Login_Info(info);
        assertEquals(info, loginInfoGiven());

        android().Logout();
        // After Logout, the page receives the text null rather than the saved info.
        assertEquals("null", loginInfoGiven());

        android().set_Login_Info(info);
        webView.loadUrl("https://other.example/");
        // Info saved before the view moves to another host is not handed out afterwards.
        assertEquals("null", loginInfoGiven());
    }

    @Test
    public void locationAnswersTheLastKnownOneOrTheFailure() throws Exception {
        // With no last known location, an error is answered.
        assertEquals("위치 정보가 없습니다.", call("location").getString("error"));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The simulated position is answered as latitude and longitude with six decimals each,
        // separated by a comma.
        assertEquals("37.566500,126.978000", call("location").getString("result"));
    }

    @Test
    public void biometricAnswersTheFingerprintDevice() throws Exception {
        send("biometric");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // The answer comes only after the prompt succeeds, so it is read with answer() after idle
        // instead of with call.
        assertEquals("succeeded", answer().getString("result"));

        send("biometric");
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        // The error text is followed by the error code in parentheses; the lockout code, 7, gives
        // this answer.
        assertEquals("Too many attempts (7)", answer().getString("error"));
    }

    @Test
    public void snsloginKakaoAndNaverWithAndWithoutAnAccount() throws Exception {
        UserApiClient.getInstance().setAccount(null);
        // Without an account, the Kakao login fails and its error message is the answer.
        assertEquals("Kakao login cancelled: no account", call("snslogin", "kakao").getString("error"));
        UserApiClient.getInstance().setAccount(new User(42L, new com.kakao.sdk.user.model.Account("k@example.com", "Kim")));
        // The numeric user id 42 comes back as the text "42" in the profile.
        assertProfile(call("snslogin", "kakao"), "42", "k@example.com", "Kim");

        NaverIdLoginSDK.INSTANCE.setAccount(null);
        assertEquals("user_cancel", call("snslogin", "naver").getString("error"));
        NaverIdLoginSDK.INSTANCE.setAccount(new NidProfile("n1", "n@example.com", "Lee"));
        assertProfile(call("snslogin", "naver"), "n1", "n@example.com", "Lee");

        // A provider with no branch answers the same "not yet" as an unknown method.
        assertEquals("not yet", call("snslogin", "apple").getString("error"));
    }

    /**
     * The profile arrives as JSON text whose quotes are written as &quot; entities, so each key
     * and value pair is matched in that form.
     */
    private static void assertProfile(JSONObject answer, String id, String email, String name) throws Exception {
        String result = answer.getString("result");
        for (String entry : new String[]{"&quot;id&quot;:&quot;" + id + "&quot;",
                "&quot;email&quot;:&quot;" + email + "&quot;", "&quot;name&quot;:&quot;" + name + "&quot;"})
            assertTrue(result, result.contains(entry));
    }

    @Test
    public void snsloginGoogleTakesTheSignInScreensAnswer() throws Exception {
        send("snslogin", "google");
        ShadowActivity shadow = shadowOf(activity);
        // Google sign-in starts an activity for a result, which this test answers through the
        // shadow.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("g@example.com", "com.google")));
        // An OK result carrying an account makes the answer a profile with that account's email.
        shadow.receiveResult(signIn, Activity.RESULT_OK, data);
        idle();
        assertTrue(answer().getString("result").contains("&quot;email&quot;:&quot;g@example.com&quot;"));

        send("snslogin", "google");
        signIn = shadow.getNextStartedActivityForResult().intent;
        // Status 12501 is turned into its readable text and answered as the error.
        shadow.receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        idle();
        assertEquals("Sign in action cancelled", answer().getString("error"));
    }

    @Test
    public void unknownMethodOrBadJsonIsNotYet() throws Exception {
        // An unknown method still gets an answer with its id, with "not yet" as the error.
        assertEquals("not yet", call("teleport").getString("error"));
        handleMessage("{not json");
        // Text that is not JSON gets an answer without an id, because there is no id to echo.
        assertEquals("{\"error\":\"not yet\"}", answer().toString());
    }
}
