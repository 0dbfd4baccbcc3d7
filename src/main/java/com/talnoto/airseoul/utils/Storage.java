/*
 * Reads and writes key-value data in the app's private SharedPreferences file named storage.
 * Instance methods work in bulk, writing a whole map or returning all entries, while static
 * methods take a Context and work on one key at a time for strings, booleans and removal. Both
 * forms open the same file through PREFS_NAME, so values written by one are seen by the other.
 * Every write uses commit, so it finishes synchronously before the method returns.
 */
package com.talnoto.airseoul.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class Storage {
    public static String KeyLoginInfo = "login_info";

    public static final String PREFS_NAME = "storage";

    /**
     * Builds a new Storage on each call, and no instance is cached.
     */
    public static final Storage getInstance(Context context) {
        return new Storage(context);
    }

    private Context context;

    public Storage(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Values of any other type, and null, match no branch and are skipped. A Set is stored as a
     * string set, so its elements must be Strings.
     */
    private void putObject(SharedPreferences.Editor editor, String key, Object obj) {
        if (obj instanceof Boolean)
            editor.putBoolean(key, (Boolean) obj);
        else if (obj instanceof Float)
            editor.putFloat(key, (Float) obj);
        else if (obj instanceof Integer)
            editor.putInt(key, (Integer) obj);
        else if (obj instanceof Long)
            editor.putLong(key, (Long) obj);
        else if (obj instanceof Set)
            editor.putStringSet(key, (Set<String>)obj);
        else if (obj instanceof String)
            editor.putString(key, (String) obj);
    }

    /**
     * All entries go into one editor and one commit, so they are saved together, and keys not in
     * the map keep their old values. For example, a map of "a" to 1 and "b" to "x" stores an int
     * and a string.
     */
    public void setData(Map<String, ?> map) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object obj = map.get(key);
            putObject(editor, key, obj);
        }

        editor.commit();
    }

    /**
     * Values come back with their stored types; for example, an int written by setData returns as
     * an Integer.
     */
    public Map<String, ?> getData() {
        return getPreferences().getAll();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences prefs = preferences(context);
        return prefs.contains(key);
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveString(Context context, String key, String data) {
        Logger.debug(String.format("----> saveString %s", key));
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static String loadString(Context context, String key) {
        SharedPreferences prefs = preferences(context);
        // Returns null when the key is missing.
        return prefs.getString(key, null);
    }

    public static void saveBoolean(Context context, String key, Boolean data) {
        Logger.debug(String.format("----> saveBoolean %s = %b", key, data));
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static Boolean loadBoolean(Context context, String key) {
        SharedPreferences prefs = preferences(context);
        // A missing key reads as false, so an absent value and a stored false look alike; use
        // contains to tell them apart.
        return prefs.getBoolean(key, false);
    }
}
