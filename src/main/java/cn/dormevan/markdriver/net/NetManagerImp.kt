/*
 * Wraps two order requests and a payment flow in a single shared instance. signOrder and topOrder
 * put the logged-in user's token and the order id on a request object, run it asynchronously, and
 * send the result to a NetListener. A null result gives the generic service_failed message. A
 * matching response goes to doOnSucceed when it succeeded, or its msg goes to doOnError. payOrder
 * chains two dialogs: picking a payment method opens a price dialog filled from the order's cost
 * info.
 */
package cn.dormevan.markdriver.net

import android.view.View
import android.widget.Toast
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.App
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestSignOrder
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.service.RequesterTopOrder
import cn.dormevan.markdriver.view.OrderPriceDialog
import cn.dormevan.markdriver.view.PaymentDialog

class NetManagerImp private constructor() {

    /**
     * The token comes from whichever user RespModule reports as logged in when this method is
     * called.
     */
    fun signOrder(orderId: String, listener: NetListener<RequestSignOrder.Response>) {
        val order = RequestSignOrder()
        order.token = RespModule.getLoginUser().token
        order.order_id = orderId
        order.async(IRequester { result ->
            if (result == null) {
                listener.doOnError(App.instance.getString(R.string.service_failed))
                return@IRequester
            }
            // A result of any other type reaches neither listener method.
            if (result is RequestSignOrder.Response) {
                if (result.success) {
                    listener.doOnSucceed(result)
                } else {
                    listener.doOnError(result.msg)
                }
            }
        })
    }

    /**
     * Same flow as signOrder, but the request also carries the user's ID next to the token.
     */
    fun topOrder(orderId: String, listener: NetListener<RequesterTopOrder.Response>) {
        val order = RequesterTopOrder()
        order.token = RespModule.getLoginUser().token
        order.user_id = RespModule.getLoginUser().userID
        order.order_id = orderId
        order.async(IRequester { result ->
            if (result == null) {
                listener.doOnError(App.instance.getString(R.string.service_failed))
                return@IRequester
            }
            if (result is RequesterTopOrder.Response) {
                if (result.success) {
                    listener.doOnSucceed(result)
                } else {
                    listener.doOnError(result.msg)
                }
            }
        })
    }

    fun payOrder(order: RequesterOrderDetail.Data) {

        val paymentDialog = PaymentDialog(App.instance).apply {
            setListener(object : PaymentDialog.OnPaymentCheckListener {
                // The chosen option's index is handed on to initPriceList, and the price dialog is
                // shown before its list is filled.
                override fun payChecked(index: Int, payStr: String, icon: Int) {
                    OrderPriceDialog(App.instance).apply {
                        show()
                        // only supply costs that are still unpaid
                        val list = ArrayList<RequesterOrderDetail.TSupplyCost>()
                        // A null supply_list leaves the list empty, so no supply costs are passed
                        // on.
                        if (order.costInfo.supply_list != null) {
                            order.costInfo.supply_list.forEach {
                                if (it.is_paid == 0) {
                                    list.add(it)
                                }
                            }
                        }
                        // Passes the order number, payment index, due amount, paid flag and the
                        // freight, post, service and total cost fields; the click listener only
                        // closes the price dialog.
                        initPriceList(order.orderInfo.orderNo, index, order.costInfo.due, order.is_paid, order.costInfo.freight, order.costInfo.post_price, order.costInfo.service_cost, order.costInfo.cost, list, View.OnClickListener {
                            dismiss()
                        })
                    }
                }
            })
        }
        paymentDialog.show()
    }

    companion object {
        private var mInstance: NetManagerImp? = null

        /**
         * The lock covers both the null check and the creation, so concurrent first calls still
         * get one instance.
         */
        @Synchronized
        fun getInstance(): NetManagerImp {
            if (mInstance == null)
                mInstance = NetManagerImp()
            return mInstance!!
        }
    }

    interface NetListener<T> {
        fun doOnError(msg: String)
        fun doOnSucceed(obj: T)
    }

    /**
     * Subclasses only need doOnSucceed; errors default to a short toast on the application
     * context.
     */
    abstract class NetListenerImp<T> : NetListener<T> {
        override fun doOnError(msg: String) {
            Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
