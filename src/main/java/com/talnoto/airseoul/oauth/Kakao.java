/*
 * Signs in with a Kakao account, then fetches the user with me and answers with the id, email and
 * name. An error from either the login callback or the me callback ends in failed, so exactly one
 * listener call follows each login. Each lambda returns Unit.INSTANCE because the SDK's callbacks
 * are Kotlin functions returning Unit.
 */
package com.talnoto.airseoul.oauth;

import androidx.appcompat.app.AppCompatActivity;

import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;

import kotlin.Unit;

public class Kakao extends OAuth {

    public Kakao(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void login(OnResultListener listener) {
        UserApiClient client = UserApiClient.getInstance();
        client.loginWithKakaoAccount(activity, (token, error) -> {
            if (error != null) {
                listener.failed(error.getMessage());
                return Unit.INSTANCE;
            }

            client.me((user, meError) -> {
                if (meError != null) {
                    listener.failed(meError.getMessage());
                } else {
                    Account account = user.getKakaoAccount();
                    // The numeric user id is converted to a String so every profile value is text.
                    listener.succeeded(profile(String.valueOf(user.getId()), account.getEmail(), account.getName()));
                }
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }
}
