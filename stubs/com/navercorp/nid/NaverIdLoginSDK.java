/*
 * Stand-in for the Naver login SDK's NaverIdLoginSDK, which no registry here serves. It is a
 * sign-in service: it holds no account until a test's own call to setAccount gives it one, and
 * without one, authenticate fails as the SDK does when the user cancels.
 */
package com.navercorp.nid;

import android.content.Context;

import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nid.profile.data.NidProfile;

import java.util.UUID;

public class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private NidProfile account;
    private String accessToken;

    /** The account that the Naver sign-in screen signs in with; null for none. */
    public void setAccount(NidProfile account) {
        this.account = account;
        this.accessToken = null;
    }

    /**
     * No initialize call is needed here, unlike the real SDK.
     */
    public void authenticate(Context context, OAuthLoginCallback callback) {
        if (account == null) {
            callback.onFailure(0, "user_cancel");
            return;
        }
        accessToken = UUID.randomUUID().toString();
        callback.onSuccess();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The profile of the signed-in account, for NidOAuthLogin. */
    public NidProfile profile() {
        return account;
    }
}
