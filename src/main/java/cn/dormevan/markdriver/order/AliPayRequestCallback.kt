/*
 * Closes the order detail screen's loading dialog once the pay request returns. A successful pay
 * response starts the Alipay SDK call on a new thread, and any other result ends here.
 */
package cn.dormevan.markdriver.order

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterOrderPay
import com.cyriza.qingdaoproject.base.toast

class AliPayRequestCallback(val activity: SocialOrderDetailActivity) : IRequester {
    override fun callback(result: Any?) {
        activity.dismissLoadingDialog()
        // A null result shows the service-failure toast; a non-null result that is not a
        // successful pay response is dropped without feedback.
        if (result == null) {
            activity.toast(activity.getString(R.string.service_failed))
            return
        }
        if (result is RequesterOrderPay.Response && result.success) {
            // AliPayRunnable reports the payment outcome back to the activity through its handler,
            // not through this callback.
            val runnable = AliPayRunnable(this, result)
            val thread = Thread(runnable)
            thread.start()
        }
    }

}
