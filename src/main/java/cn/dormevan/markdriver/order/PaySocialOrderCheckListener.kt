/*
 * Social-order version of the payment check. It opens a SocialOrderPriceDialog for the order at
 * position and passes it the bid flag, the method index and the cost.
 * PaySocialOrderPriceClickListener handles the dialog's confirm button.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.view.PaymentDialog
import cn.dormevan.markdriver.view.SocialOrderPriceDialog

class PaySocialOrderCheckListener(
        val fragment: OrderListFragment,
        val position: Int
) : PaymentDialog.OnPaymentCheckListener {
    override fun payChecked(index: Int, payStr: String, icon: Int) {
        val dialog = SocialOrderPriceDialog(fragment.activity!!)
        dialog.show()
        val data = fragment.orderList[position]
        val list = ArrayList<RequesterOrderDetail.TSupplyCost>()
        if (data.supply_list != null) {
            list.addAll(data.supply_list!!.filter { it.is_paid == 0 })
        }
        // A null cost is replaced by "0" on the shared order so the !! below cannot fail.
        if (data.cost == null) {
            data.cost = "0"
        }
        dialog.initPriceList(data.is_bid, index, data.cost!!, PaySocialOrderPriceClickListener(dialog, this, index))
    }
}
