/*
 * Reacts to the payment option picked in a PaymentDialog by opening a PayCodeSheet for the order,
 * passing the chosen index through. As in the pay callback, the constructor used sets the mode:
 * list mode takes id and cost from the fragment's order row, and detail mode takes id and due from
 * the activity's loaded order. When the sheet is confirmed, the owner refreshes.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.view.PaymentDialog

class FriendPayCheckListener : PaymentDialog.OnPaymentCheckListener {
    lateinit var dialog: PaymentDialog
    lateinit var fragment: OrderListFragment
    var position = -1
    private lateinit var activity: SpecialOrderDetailActivity

    constructor(dialog: PaymentDialog, fragment: OrderListFragment, position: Int) {
        this.dialog = dialog
        this.fragment = fragment
        this.position = position
    }

    constructor(activity:SpecialOrderDetailActivity){
        this.activity = activity;
    }

    override fun payChecked(index: Int, payStr: String, icon: Int) {
        // Only the detail constructor sets activity, so an initialized activity means detail mode;
        // payStr and icon are not used on either path.
        if (::activity.isInitialized) return payCheckedDetail(index)
        PayCodeSheet(dialog.context!!, fragment.orderList[position].id, fragment.orderList[position].cost, index).apply {
            setListener(object : PayCodeSheet.OnConfirmListener {
                override fun confirm() {
                    // The page counter is reset before the reload, so the list is fetched again
                    // from its first page.
                    fragment.currentPage = 1

                    fragment.getOrderList(true)

                }
            })
        }.show()
    }

    private fun payCheckedDetail(index: Int) {
        // orderObj must already be loaded, or the !! throws before the sheet opens.
        val sheet = PayCodeSheet(activity, activity.orderObj!!.orderInfo.id, activity.orderObj!!.costInfo.due,index);
        sheet.setListener(object : PayCodeSheet.OnConfirmListener {
            override fun confirm() {
                activity.orderDetail();
            }
        })
        sheet.show();
    }
}
