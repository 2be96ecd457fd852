/*
 * Handles the reply to an order submission: it dismisses the loading dialog, toasts a generic
 * failure for a null reply or the server's msg for an unsuccessful one, and on success opens the
 * next screen with the order id and finishes the activity.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.content.Intent

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterSubmitOrder

import com.cyriza.qingdaoproject.base.toast

class SubmitOrderCallback(val action: SubmitSpecialOrderListener,
                          val cost: String, val freight: String,
                          val postPrice: String,
                          val insurance: String,
                          val serviceCost: String) : IRequester {
    override fun callback(model: Any?) {
        action.activity.dismissLoadingDialog()
        if (model == null) {
            action.activity.toast(action.activity.getString(R.string.service_failed))
        } else if (model is RequesterSubmitOrder.Response) {
            if (model.success) {
                // fkIndex 0 leads to SubmitOrderActivity; any other value leads to
                // SpecialOrderDetailActivity, both given order_id.
                if (action.activity.fkIndex == 0) {
                    val intent = Intent(action.activity, SubmitOrderActivity::class.java)
                    intent.putExtra("order_id", model.data.order_id)
                    action.activity.startActivity(intent)
                } else {
                    val intent = Intent(action.activity, SpecialOrderDetailActivity::class.java)
                    intent.putExtra("order_id", model.data.order_id)
                    action.activity.startActivity(intent)
                }
                // RESULT_OK is set before finish so the screen that started this one can tell an
                // order was made.
                action.activity.setResult(Activity.RESULT_OK)
                action.activity.finish()
            } else {
                action.activity.toast(model.msg)
            }
        }
    }
}
