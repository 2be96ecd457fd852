/*
 * Runs the Alipay SDK payment with the order string from the pay response, then posts the SDK's
 * result map to the activity's handler, tagged with the Alipay flag so SocialOrderDetailHandler
 * routes it.
 */
package cn.dormevan.markdriver.order

import android.os.Message
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.service.RequesterOrderPay
import com.alipay.sdk.app.PayTask

class AliPayRunnable(val callback: AliPayRequestCallback, val response: RequesterOrderPay.Response) : Runnable {
    override fun run() {
        val alipay = PayTask(callback.activity)
        val result = alipay.payV2(response.data, true)
        val msg = Message()
        msg.what = Constants.SDK_PAY_ALI_FLAG
        // SocialOrderDetailHandler casts this object back to Map<String, String>.
        msg.obj = result
        callback.activity.mHandler.sendMessage(msg)
    }
}
