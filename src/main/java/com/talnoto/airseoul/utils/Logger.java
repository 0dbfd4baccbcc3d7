/*
 * Static wrappers over android.util.Log that tag every message with one shared tag set by
 * setLogTag.
 */
package com.talnoto.airseoul.utils;

import android.util.Log;

public final class Logger {
    /**
     * Until setLogTag runs, this stays null, and every message is passed a null tag.
     */
    private static String LogTag;

    public static void setLogTag(String value) {
        LogTag = value;
    }

    public static void verbose(String message) {
        Log.v(LogTag, message);
    }

    public static void debug(String message) {
        Log.d(LogTag, message);
    }

    public static void info(String message) {
        Log.i(LogTag, message);
    }

    public static void warning(String message) {
        Log.w(LogTag, message);
    }

    public static void error(String message) {
        Log.e(LogTag, message);
    }
}
