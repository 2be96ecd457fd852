/*
 * Shows a payment-result toast on every broadcast, then reacts according to the screen type of the
 * delivered context. The integer extra pay_status decides the outcome, with 0 meaning success. On
 * success a listed screen either reloads its data or closes; on failure it shows a failure toast.
 * Each check is a separate if statement, so a context of any other type gets only the toast and
 * log line.
 */
package cn.dormevan.markdriver.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.mine.wallet.RechargeActivity
import cn.dormevan.markdriver.order.SpecialOrderDetailActivity
import cn.dormevan.markdriver.order.SubmitOrderActivity

import com.cyriza.qingdaoproject.base.toast

class WxPayBroadCastReceiver : BroadcastReceiver() {
    companion object {
        /**
         * onReceive never compares the incoming intent's action with this value.
         */
        const val WX_PAY_INTENT_FILTER = "fwd.wxpay.intent"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The !! throws NullPointerException on a null context before any branch runs.
        Toast.makeText(context!!, "支付结果回调", Toast.LENGTH_SHORT).show()
        println("fwd:test----------------wx receiver")
        if (context is SpecialOrderDetailActivity) {
            if (intent != null) {
                // A missing pay_status extra reads as 1 and so counts as failure; a null intent
                // skips the branch entirely.
                val pay_status = intent.getIntExtra("pay_status", 1)
                if (pay_status == 0) {
                    context.refreshData()
                } else {
                    context.toast("支付失败")
                }
            }
        }
        if (context is SubmitOrderActivity) {
            if (intent != null) {
                val pay_status = intent.getIntExtra("pay_status", 1)
                if (pay_status == 0) {
                    // On success the submit screen is closed rather than refreshed.
                    context.finish()
                } else {
                    context.toast("支付失败")
                }
            }
        }

        if (context is MainActivity) {
            if (intent != null) {
                val pay_status = intent.getIntExtra("pay_status", 1)
                if (pay_status == 0) {
                    context.refreshData()
                } else {
                    context.toast("支付失败")
                }
            }
        }

        if (context is OrderActivity) {
            if (intent != null) {
                val pay_status = intent.getIntExtra("pay_status", 1)
                if (pay_status == 0) {
                    context.refreshData()
                } else {
                    context.toast("支付失败")
                }
            }
        }

        if (context is RechargeActivity) {
            if (intent != null) {
                val pay_status = intent.getIntExtra("pay_status", 1)
                if (pay_status == 0) {
                    // The result is set before finish so the screen that started this one receives
                    // RESULT_OK when it returns.
                    context.setResult(Activity.RESULT_OK)
                    context.finish()
                } else {
                    context.toast("支付失败")
                }
            }
        }


    }
}
