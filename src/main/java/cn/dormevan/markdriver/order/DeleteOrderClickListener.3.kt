package cn.dormevan.markdriver.order

import android.view.View

class DeleteOrderClickListener(val activity: SpecialOrderDetailActivity) : View.OnClickListener {
    /**
     * Only asks for confirmation; DeleteOrderCustomListener performs the delete.
     */
    override fun onClick(v: View?) {
        activity.showRemindDialog("删除订单", "您确定删除该订单吗?", null, DeleteOrderCustomListener(this))
    }

}
