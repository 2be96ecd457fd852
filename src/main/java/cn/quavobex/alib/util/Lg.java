package cn.quavobex.alib.util;

import android.util.Log;

/**
 * Debug log: writes to android.util.Log only while DEBUG is true.
 */
public class Lg {
    public static boolean DEBUG = false;

    private static final String TAG = "Lg";

    public static void println(String msg) {
        println(TAG, msg);
    }

    public static void println(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
