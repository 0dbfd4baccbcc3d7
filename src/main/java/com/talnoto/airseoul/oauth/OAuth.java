package com.talnoto.airseoul.oauth;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with one provider's SDK and hands on the signed-in user's profile, with the same keys
 * for every provider.
 */
public abstract class OAuth {
    /**
     * In the shown providers, each login ends in one call to either succeeded or failed.
     */
    public interface OnResultListener {
        void succeeded(Map<String, String> map);

        void failed(String reason);
    }

    protected final AppCompatActivity activity;

    protected OAuth(AppCompatActivity activity) {
        this.activity = activity;
    }

    public abstract void login(OnResultListener listener);

    /**
     * Keys are id, email and name for every provider. Values may be null, as HashMap allows.
     */
    protected static Map<String, String> profile(String id, String email, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("email", email);
        map.put("name", name);
        return map;
    }
}
