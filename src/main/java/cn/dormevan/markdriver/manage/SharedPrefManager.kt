package cn.dormevan.markdriver.manage

import android.content.Context

/**
 * The app's built-in key-value storage, set up once per process by NApplication. The settings
 * themselves are kept through Preference, so there is nothing to open or hold here.
 */
object SharedPrefManager {

    fun init(context: Context) {
    }
}
