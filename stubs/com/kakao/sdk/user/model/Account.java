/*
 * Stand-in for the Kakao login SDK's Account (see UserApiClient): a Kakao user's email and name.
 */
package com.kakao.sdk.user.model;

public class Account {
    private final String email;
    private final String name;

    public Account(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
