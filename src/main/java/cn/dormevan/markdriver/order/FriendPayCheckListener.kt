package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.view.PaymentDialog

class FriendPayCheckListener(val dialog : PaymentDialog, val fragment: OrderListFragment, val position: Int) :
    PaymentDialog.OnPaymentCheckListener {
    /**
     * Opens the pay code sheet for the order at position with the chosen payment index. Confirming
     * resets paging to page 1 and reloads the list.
     */
    override fun payChecked(index: Int, payStr: String, icon: Int) {
        PayCodeSheet(dialog.context!!, fragment.orderList[position].id, fragment.orderList[position].cost, index).apply {
            setListener(object : PayCodeSheet.OnConfirmListener {
                override fun confirm() {
                    fragment.currentPage = 1

                    fragment.getOrderList(true)

                }
            })
        }.show()
    }
}
