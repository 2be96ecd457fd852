package cn.dormevan.markdriver.utils

import android.content.Context

object Utiles {

    /** versionName from the manifest, or "" if it cannot be read. */
    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
