/*
 * Stand-in for the Naver login SDK's NidProfileResponse (see NaverIdLoginSDK).
 */
package com.navercorp.nid.profile.data;

public class NidProfileResponse {
    private final NidProfile profile;

    public NidProfileResponse(NidProfile profile) {
        this.profile = profile;
    }

    public NidProfile getProfile() {
        return profile;
    }
}
