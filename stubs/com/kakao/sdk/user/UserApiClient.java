/*
 * Stand-in for the Kakao login SDK's UserApiClient, which no registry here serves. It is a sign-in
 * service: it holds no account until a test's own call to setAccount gives it one, and without one,
 * login fails as the SDK does when the user cancels.
 */
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();

    private User account;
    private OAuthToken token;

    public static UserApiClient getInstance() {
        return instance;
    }

    /** The account that the Kakao sign-in screen signs in with; null for none. */
    public void setAccount(User account) {
        this.account = account;
        this.token = null;
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        if (account == null) {
            // The SDK reports cancel as a ClientError, not an IllegalStateException.
            callback.invoke(null, new IllegalStateException("Kakao login cancelled: no account"));
            return;
        }
        token = new OAuthToken(UUID.randomUUID().toString());
        callback.invoke(token, null);
    }

    public void me(Function2<User, Throwable, Unit> callback) {
        if (token == null)
            callback.invoke(null, new IllegalStateException("Kakao user not logged in"));
        else
            callback.invoke(account, null);
    }
}
