package cn.dormevan.markdriver.order

import android.os.Message
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.service.RequesterOrderPay
import com.alipay.sdk.app.PayTask
import com.cyriza.qingdaoproject.base.toast

/**
 * Handles the order-pay response and hands its data string to the Alipay SDK.
 */
class AliPayCallback(val fragment: OrderListFragment, val position: Int) : IRequester {

    override fun callback(result: Any?) {
        (fragment.activity as BaseActivity).dismissLoadingDialog()
        // A null result counts as a failed request. The loading dialog is dismissed before this
        // check, so it closes on every outcome.
        if (result == null) {
            toast(fragment, fragment.getString(R.string.service_failed))
            return
        }
        if (result is RequesterOrderPay.Response) {
            // Only a successful response starts payment. Any other response ends here with no
            // message.
            if (result.success) {
                // The Alipay SDK call blocks, so it runs off the main thread
                val payRunnable = Runnable {
                    val alipay = PayTask(fragment.activity as BaseActivity)
                    val payMap = alipay.payV2(result.data, true)
                    val msg = Message()
                    msg.what = Constants.SDK_PAY_ALI_FLAG
                    msg.obj = payMap
                    // The payV2 result map goes to the main thread through mHandler, tagged so
                    // PayResultHandler reads it as an Alipay result.
                    fragment.mHandler.sendMessage(msg)
                }
                val payThread = Thread(payRunnable)
                payThread.start()
            }
        }
    }
}
