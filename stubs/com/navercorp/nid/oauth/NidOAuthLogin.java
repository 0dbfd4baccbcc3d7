/*
 * Stand-in for the Naver login SDK's NidOAuthLogin (see NaverIdLoginSDK): reads the profile of the
 * account that NaverIdLoginSDK signed in, and fails with HTTP 401 when none is.
 */
package com.navercorp.nid.oauth;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfileResponse;

public class NidOAuthLogin {
    public void callProfileApi(NidProfileCallback<NidProfileResponse> callback) {
        if (NaverIdLoginSDK.INSTANCE.getAccessToken() == null)
            callback.onFailure(401, "Authentication failed: no access token");
        else
            callback.onSuccess(new NidProfileResponse(NaverIdLoginSDK.INSTANCE.profile()));
    }
}
