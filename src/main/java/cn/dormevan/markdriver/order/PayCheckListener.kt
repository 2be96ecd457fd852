/*
 * Reacts to a payment method being picked. It shows an OrderPriceDialog and fills it from the
 * activity's order with the cost figures and the still-unpaid supply costs. The chosen index goes
 * to a PayOrderItemClickListener, which later starts the matching payment.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.view.OrderPriceDialog
import cn.dormevan.markdriver.view.PaymentDialog

class PayCheckListener(
    val activity: SpecialOrderDetailActivity
) : PaymentDialog.OnPaymentCheckListener {
    override fun payChecked(index: Int, payStr: String, icon: Int) {
        val dialog = OrderPriceDialog(activity)
        dialog.show()
        activity.orderObj!!.run {
            // only supply costs that are still unpaid
            val supplyInfo = ArrayList<RequesterOrderDetail.TSupplyCost>()
            // A null supply_list leaves the list empty; for entries whose is_paid values are 0, 1,
            // 0, two are kept.
            if (costInfo.supply_list != null) supplyInfo.addAll(costInfo.supply_list.filter { it.is_paid == 0 })
            val orderNo = orderInfo.orderNo
            val fee = costInfo.due
            val carriagePrice = costInfo.freight
            val packingFee = costInfo.post_price
            val serviceFee = costInfo.service_cost
            val orderAmount = costInfo.cost
            dialog.initPriceList(
                orderNo, index, fee, is_paid, carriagePrice, packingFee, serviceFee, orderAmount, supplyInfo,
                PayOrderItemClickListener(dialog, this@PayCheckListener, index)
            )
        }
    }
}
