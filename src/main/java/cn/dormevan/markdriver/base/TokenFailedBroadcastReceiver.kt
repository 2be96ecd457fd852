/*
 * On any broadcast, removes the push alias and then, when a Context is supplied, opens the login
 * screen in a fresh task with the extra "tag" set to 1.
 */
package cn.dormevan.markdriver.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.jpush.android.api.JPushInterface
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.LoginActivity

class TokenFailedBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, receivedIntent: Intent?) {
        //删除别名
        JPushInterface.deleteAlias(App.instance, Constants.JPUSH_SET_ALIAS)
        context?.let {
            val intent = Intent(it, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK discards the existing back stack. NEW_TASK is also
            // required when starting an activity from a receiver's non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("tag", 1)
            it.startActivity(intent)
        }
    }

    companion object {

        /**
         * Senders and registrations must use this exact action string.
         */
        const val TOKEN_FAILED_ACTION = "TOKEN_FAILED_ACTION"

    }


}
