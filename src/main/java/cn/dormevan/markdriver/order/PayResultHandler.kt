/*
 * Receives payment outcomes for the order list fragment, branching on msg.what. An Alipay result
 * arrives as a map in msg.obj and is read through PayResult. A WeChat result arrives as pay_code
 * in the data bundle. A balance payment carries no check at all. On success, each branch opens
 * PayResultActivity with request code 817, passing the price and order id from RespModule.payObj,
 * and then clears payObj.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.pay.PayResult
import com.cyriza.qingdaoproject.base.toast

/**
 * The no-argument Handler binds to the Looper of the thread that creates it, so Alipay results
 * posted from the worker thread are handled there.
 */
class PayResultHandler(val fragment: OrderListFragment) : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            Constants.SDK_PAY_ALI_FLAG -> {
                // Unchecked cast: msg.obj must be the Map<String, String> that payV2 returned.
                val payResult = PayResult(msg.obj as Map<String, String>)

                val resultStatus = payResult.getResultStatus()

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    toast(fragment,"支付成功")
                    val intent = Intent(fragment.activity, PayResultActivity::class.java)
                    // Reads payObj before it is cleared below; a second success message for the
                    // same payment would find it null and throw here.
                    intent.putExtra("price", RespModule.payObj!!.cost)
                    intent.putExtra("model", "支付宝")
                    intent.putExtra("to_detail", false)
                    intent.putExtra("order_id", RespModule.payObj?.id)
                    RespModule.payObj = null

                    fragment.startActivityForResult(intent, 817)


                } else {
                    toast(fragment,"支付失败")
                }

            }
            Constants.SDK_PAY_WX_FLAG -> {

                // getInt returns 0 when pay_code is missing, so a missing code counts as failure;
                // only 1 counts as success.
                if (msg.data.getInt("pay_code") == 1) {
                    toast(fragment,"支付成功")
                    val intent = Intent(fragment.activity, PayResultActivity::class.java)
                    intent.putExtra("price", RespModule.payObj!!.cost)
                    intent.putExtra("model", "微信支付")
                    intent.putExtra("to_detail", false)
                    intent.putExtra("order_id", RespModule.payObj?.id)
                    RespModule.payObj = null
                    fragment.startActivityForResult(intent, 817)
                } else {
                    toast(fragment,"支付失败!")
                }
            }
            // Any balance-flag message counts as a finished payment, with no status check and no
            // toast.
            Constants.SDK_PAY_YE_FLAG -> {
                val intent = Intent(fragment.activity, PayResultActivity::class.java)
                intent.putExtra("price", RespModule.payObj!!.cost)
                intent.putExtra("model", "账户余额")
                intent.putExtra("to_detail", false)
                intent.putExtra("order_id", RespModule.payObj?.id)
                RespModule.payObj = null

                fragment.startActivityForResult(intent, 817)
            }
        }
    }
}
