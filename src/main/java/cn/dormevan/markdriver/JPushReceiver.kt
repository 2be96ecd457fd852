/*
 * Receives JPush tag operation results, passes each one to the base receiver, then logs it as JSON
 * built with Gson.
 */
package cn.dormevan.markdriver

import android.content.Context

import cn.quavobex.alib.util.Lg
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.google.gson.Gson

class JPushReceiver : JPushMessageReceiver() {
    override fun onTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onTagOperatorResult(context, message)
        Lg.println("fwd:JPush----------->" + Gson().toJson(message))
    }

}
