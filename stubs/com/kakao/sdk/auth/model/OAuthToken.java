/*
 * Stand-in for the Kakao login SDK's OAuthToken (see UserApiClient): the token of one login.
 */
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
