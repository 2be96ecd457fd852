/*
 * Turns payment outcomes into UI on the order detail screen, routing each message by its what flag
 * to the Alipay, WeChat or account-balance branch. On success, every branch opens
 * PayResultActivity for a result with the order's freight, a payment-method label and the order
 * id. Failures only show a toast. Alipay results arrive as the SDK map in obj, WeChat results as a
 * pay_code int in the message data, and balance payments carry no payload.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.pay.PayResult
import com.cyriza.qingdaoproject.base.toast

/**
 * The no-argument Handler constructor binds to the Looper of the creating thread, so
 * AliPayRunnable's result, sent from a worker thread, is handled there.
 */
class SocialOrderDetailHandler(private val activity: SocialOrderDetailActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        // Messages with any other what value are ignored.
        if (msg.what == Constants.SDK_PAY_ALI_FLAG) {
            @Suppress("UNCHECKED_CAST")
            val result = msg.obj as Map<String, String>
            val payResult = PayResult(result)
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                activity.apply {
                    toast("支付成功")
                    // All three success branches send the same extras and request code, so only
                    // the "model" label tells the payment methods apart.
                    startActivityForResult(Intent(activity, PayResultActivity::class.java).apply {
                        putExtra("price", orderObj!!.costInfo.freight)
                        putExtra("model", "支付宝")
                        putExtra("to_detail", false)
                        putExtra("order_id", orderObj!!.orderInfo.id)
                    }, 817)
                }
            } else {
                activity.apply {
                    toast("支付失败")
                }
            }
        } else if (msg.what == Constants.SDK_PAY_WX_FLAG) {
            val bundle = msg.data
            val payCode = bundle.getInt("pay_code")
            // Only a pay_code of 1 counts as success; a missing key reads as 0 from the bundle and
            // takes the failure branch.
            if (payCode == 1) {
                activity.apply {
                    toast("支付成功")
                    startActivityForResult(Intent(activity, PayResultActivity::class.java).apply {
                        putExtra("price", orderObj!!.costInfo.freight)
                        putExtra("model", "微信支付")
                        putExtra("to_detail", false)
                        putExtra("order_id", orderObj!!.orderInfo.id)
                    }, 817)
                }
            } else {
                activity.apply {
                    toast("支付失败!")
                }
            }
        } else if (msg.what == Constants.SDK_PAY_YE_FLAG) {
            // Balance payments have no failure branch or toast here: any message with this flag is
            // treated as paid.
            activity.apply {
                startActivityForResult(Intent(activity, PayResultActivity::class.java).apply {
                    putExtra("price", orderObj!!.costInfo.freight)
                    putExtra("model", "账户余额")
                    putExtra("to_detail", false)
                    putExtra("order_id", orderObj!!.orderInfo.id)
                }, 817)
            }
        }

    }
}
