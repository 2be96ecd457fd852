package cn.dormevan.markdriver.order

import android.view.View

class DeleteOrderClickListener(private val activity: SocialOrderDetailActivity):View.OnClickListener {
    override fun onClick(view: View?) {
        // The confirm action is DeleteOrderCustomListener, which receives this listener rather
        // than the activity.
        activity.showRemindDialog("删除订单","您确定删除该订单吗?",null,DeleteOrderCustomListener(this))
    }

}
