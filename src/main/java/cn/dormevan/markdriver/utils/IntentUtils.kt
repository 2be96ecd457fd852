package cn.dormevan.markdriver.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtils {

    /**
     * Opens the dialer with phone filled in. A null context does nothing; a non-Activity context
     * starts it in a new task.
     */
    fun openCallPan(context: Context?, phone: String?) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: "")))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
