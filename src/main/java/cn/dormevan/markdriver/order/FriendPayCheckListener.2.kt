package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.view.PaymentDialog

class FriendPayCheckListener:PaymentDialog.OnPaymentCheckListener {

    private var activity:SpecialOrderDetailActivity;
    constructor(activity:SpecialOrderDetailActivity){
        this.activity = activity;
    }

    override fun payChecked(index: Int, payStr: String, icon: Int) {
        // Needs orderObj already loaded, or the !! throws. Once the sheet is confirmed,
        // orderDetail() reloads the order.
        val sheet = PayCodeSheet(activity, activity.orderObj!!.orderInfo.id, activity.orderObj!!.costInfo.due,index);
        sheet.setListener(object : PayCodeSheet.OnConfirmListener {
            override fun confirm() {
                activity.orderDetail();
            }
        })
        sheet.show();
    }
}
