package cn.quavobex.alib.util;

import android.content.Context;

/**
 * Application-wide context holder and a small key/value store in the "alib_cache" preferences.
 */
public class CacheUtil {
    public static Context context;

    /** Stores String.valueOf(value) under key. */
    public static void saveObject(String key, Object value) {
        context.getSharedPreferences("alib_cache", Context.MODE_PRIVATE)
                .edit().putString(key, String.valueOf(value)).apply();
    }
}
