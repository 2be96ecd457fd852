/*
 * Handles the reply to an order-pay request and, when it succeeds, passes the reply's data string
 * to the Alipay SDK. Which constructor was used decides the owner: a row of the order list
 * fragment, or the special order detail activity. Each path first dismisses the owner's loading
 * dialog. A null reply shows a failure toast, and a successful Response starts a worker thread
 * that runs payV2. The resulting map is posted as a SDK_PAY_ALI_FLAG message to the owner's
 * mHandler, which must read it back from msg.obj.
 */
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
 * Handles the order-pay response and hands its data string to the Alipay SDK. Built for a row of
 * OrderListFragment, or for SpecialOrderDetailActivity (see callbackDetail).
 */
class AliPayCallback : IRequester {
    /**
     * Set only by the list constructor; in detail mode it stays uninitialized, which is safe only
     * because callback returns before touching it.
     */
    lateinit var fragment: OrderListFragment
    var position = -1
    private lateinit var activity: SpecialOrderDetailActivity

    constructor(fragment: OrderListFragment, position: Int) {
        this.fragment = fragment
        this.position = position
    }

    constructor(activity: SpecialOrderDetailActivity) {
        this.activity = activity;
    }

    override fun callback(result: Any?) {
        // Only the detail constructor sets activity, so this check is the mode switch; in list
        // mode the rest of callback runs.
        if (::activity.isInitialized) return callbackDetail(result)
        (fragment.activity as BaseActivity).dismissLoadingDialog()
        if (result == null) {
            toast(fragment, fragment.getString(R.string.service_failed))
            return
        }
        // A reply that is not a Response, or a Response with success false, ends here with no
        // toast and no message.
        if (result is RequesterOrderPay.Response) {
            if (result.success) {
                // The Alipay SDK call blocks, so it runs off the main thread
                val payRunnable = Runnable {
                    val alipay = PayTask(fragment.activity as BaseActivity)
                    val payMap = alipay.payV2(result.data, true)
                    val msg = Message()
                    msg.what = Constants.SDK_PAY_ALI_FLAG
                    msg.obj = payMap
                    // The message carries the raw result map from payV2; the handler, not this
                    // class, decides whether payment succeeded.
                    fragment.mHandler.sendMessage(msg)
                }
                val payThread = Thread(payRunnable)
                payThread.start()
            }
        }
    }

    /**
     * Mirrors the list path for the detail activity, posting to activity.mHandler with the same
     * flag.
     */
    private fun callbackDetail(obj: Any?) {
        activity.dismissLoadingDialog()
        if (obj == null) {
            toast(activity, activity.getString(R.string.service_failed));
        } else {
            if (obj is RequesterOrderPay.Response) {
                if (obj.success) {

                    val payRunnable = Runnable { // 构造PayTask 对象
                        val alipay = PayTask(activity)
                        // 调用支付接口，获取支付结果
                        val result = alipay.payV2(obj.data, true)
                        val msg = Message()
                        msg.what = Constants.SDK_PAY_ALI_FLAG
                        msg.obj = result
                        activity.mHandler.sendMessage(msg)
                    }

                    // 必须异步调用
                    val payThread = Thread(payRunnable)
                    payThread.start()
                }
            }

        }
    }
}
