/*
 * Receives payment outcomes posted to this Handler and, on success, opens PayResultActivity for
 * the activity's current order. msg.what selects the channel: Alipay results arrive as a String
 * map in msg.obj, WeChat results as a pay_code int in msg.data, and balance payments carry no
 * status at all. Every success path reads orderObj with !!, so it must be set before any of these
 * messages arrive.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.pay.PayResult
import com.cyriza.qingdaoproject.base.toast

class SpecialOrderDetailHandler : Handler {

    private var activity:SpecialOrderDetailActivity;
    constructor(activity:SpecialOrderDetailActivity) {
        this.activity = activity;
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == Constants.SDK_PAY_ALI_FLAG) {
            @Suppress("UNCHECKED_CAST")
            val payResult = PayResult(msg.obj as Map<String, String>)
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                toast(activity, "支付成功");
                val it = Intent(activity, PayResultActivity::class.java)
                it.putExtra("price", activity.orderObj!!.costInfo.due)
                it.putExtra("model", "支付宝")
                it.putExtra("to_detail", false)
                it.putExtra("order_id", activity.orderObj!!.orderInfo.id)
                // onActivityResult gets back request code 817 for this result screen. All three
                // success paths send to_detail as false.
                activity.startActivityForResult(it, 817)
            } else {
                toast(activity, "支付失败");
            }
        } else if (msg.what == Constants.SDK_PAY_WX_FLAG) {
            val bundle = msg.data
            // A missing pay_code defaults to 0, so only an explicit 1 counts as success.
            val payCode = bundle.getInt("pay_code", 0)
            if (payCode == 1) {
                toast(activity, "支付成功");
                val it = Intent(activity, PayResultActivity::class.java)
                it.putExtra("price", activity.orderObj!!.costInfo.due)
                it.putExtra("model", "微信支付")
                it.putExtra("to_detail", false)
                it.putExtra("order_id", activity.orderObj!!.orderInfo.id)
                activity.startActivityForResult(it, 817)
            } else {
                toast(activity, "支付失败!");
            }
        } else if (msg.what == Constants.SDK_PAY_YE_FLAG) {
            //表示余额支付成功后的跳转。
            val it = Intent(activity, PayResultActivity::class.java)
            it.putExtra("price", activity.orderObj!!.costInfo.due)
            it.putExtra("model", "账户余额")
            it.putExtra("to_detail", false)
            it.putExtra("order_id", activity.orderObj!!.orderInfo.id)
            activity.startActivityForResult(it, 817)
        }
    }
}
