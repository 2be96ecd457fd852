package cn.dormevan.markdriver.order

import android.view.View

import com.cyriza.qingdaoproject.base.showRemindDialog

class DeleteOrderClickListener(
        val fragment: OrderListFragment,
        val position: Int
) : View.OnClickListener {
    /**
     * Asks for confirmation first; deletion happens only if the confirm listener fires.
     */
    override fun onClick(view: View) {
        fragment.showRemindDialog("删除订单",
                "您确定删除该订单吗?",
                null,
                DeleteOrderDialogListener(this))
    }
}
