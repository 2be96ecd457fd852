/*
 * After a payment method is picked, opens an OrderPriceDialog for the order at position in the
 * fragment's list and fills it with that order's charges. The chosen method index is passed on to
 * PayOrderPriceClickListener, which starts the matching payment.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.view.OrderPriceDialog
import cn.dormevan.markdriver.view.PaymentDialog

class PayOrderCheckListener(
        val fragment: OrderListFragment,
        val position: Int
) : PaymentDialog.OnPaymentCheckListener {
    override fun payChecked(index: Int, payStr: String, icon: Int) {
        val dialog = OrderPriceDialog(fragment.activity!!)
        dialog.show()
        val data = fragment.orderList[position]
        val list = ArrayList<RequesterOrderDetail.TSupplyCost>()
        if (data.supply_list != null) {
            // Only supply items with is_paid == 0 are listed.
            list.addAll(data.supply_list!!.filter { it.is_paid == 0 })
        }
        // Writes "0" into the shared order object, so later reads of cost see it and the !! below
        // cannot fail.
        if (data.cost == null) {
            data.cost = "0"
        }
        dialog.initPriceList(data.order_no, index, data.cost!!,
                data.is_paid, data.freight, data.post_price,
                data.service_cost, data.cost!!, list,
                PayOrderPriceClickListener(dialog, this, index))
    }
}
