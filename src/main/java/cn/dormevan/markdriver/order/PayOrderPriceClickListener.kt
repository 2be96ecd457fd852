/*
 * Confirm button of the order price dialog: it closes the dialog, then starts payment on the
 * fragment for the stored row.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.view.OrderPriceDialog

class PayOrderPriceClickListener(
        private val dialog: OrderPriceDialog,
        private val listener: PayOrderCheckListener,
        private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // 0 calls yuEPay, 1 calls aliPay and 2 calls wxPay; any other index only dismisses the
        // dialog.
        when (index) {
            0 -> listener.fragment.yuEPay(listener.position)
            1 -> listener.fragment.aliPay(listener.position)
            2 -> listener.fragment.wxPay(listener.position)
        }
    }
}
