/*
 * Signs in with Naver in two steps. authenticate runs first, and only when it succeeds does
 * callProfileApi fetch the profile, whose id, email and name go to the listener. A failure at
 * either step passes its message to failed and drops the HTTP status. So the listener is answered
 * once, either by the profile callback or by the login failure.
 */
package com.talnoto.airseoul.oauth;

import androidx.appcompat.app.AppCompatActivity;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLogin;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

public class Naver extends OAuth {

    public Naver(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void login(OnResultListener listener) {
        NaverIdLoginSDK.INSTANCE.authenticate(activity, new OAuthLoginCallback() {
            @Override
            public void onSuccess() {
                // The profile is asked for only inside the login success, after authentication has
                // completed.
                new NidOAuthLogin().callProfileApi(new NidProfileCallback<NidProfileResponse>() {
                    @Override
                    public void onSuccess(NidProfileResponse response) {
                        NidProfile user = response.getProfile();
                        listener.succeeded(profile(user.getId(), user.getEmail(), user.getName()));
                    }

                    @Override
                    public void onFailure(int httpStatus, String message) {
                        listener.failed(message);
                    }
                });
            }

            @Override
            public void onFailure(int httpStatus, String message) {
                // A cancelled login also ends here; the web interface tests see "user_cancel" as
                // its message when no account is set.
                listener.failed(message);
            }
        });
    }
}
