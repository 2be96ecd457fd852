package cn.dormevan.markdriver.manage

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's built-in key-value storage, opened once per process by NApplication.
 */
object SharedPrefManager {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }
}
