/*
 * Passes the detail activity's order_id intent extra to NetManagerImp.topOrder, with a
 * TopOrderListener handling the reply.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.net.NetManagerImp

// 置顶
class TopOrderClickListener(val activity: SpecialOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        NetManagerImp.getInstance().topOrder(activity.intent.getStringExtra("order_id"), TopOrderListener(this))
    }

}
