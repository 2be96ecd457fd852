package cn.dormevan.markdriver.manage

import android.content.Context

/**
 * The app's built-in key-value storage, opened once per process by NApplication. The settings
 * themselves are kept through Preference, so nothing is held here.
 */
object SharedPrefManager {

    fun init(context: Context) {
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }
}
