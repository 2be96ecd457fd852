/*
 * Confirms the price dialog: it closes the dialog, then calls yuEPay, aliPay or wxPay on the
 * activity for index 0, 1 or 2; any other index only closes it.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.view.OrderPriceDialog

class PayOrderItemClickListener(
    private val dialog: OrderPriceDialog, private val owner: PayCheckListener, private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        when (index) {
            0 -> owner.activity.yuEPay()
            1 -> owner.activity.aliPay()
            2 -> owner.activity.wxPay()
        }
    }
}
