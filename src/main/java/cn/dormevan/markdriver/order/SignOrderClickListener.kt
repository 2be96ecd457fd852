/*
 * Asks the user to confirm that the goods of one order were received. On confirm,
 * SignOrderDialogListener reads order and fragment from this listener.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.service.RequesterOrderList

import com.cyriza.qingdaoproject.base.showRemindDialog

class SignOrderClickListener(
        val fragment: OrderListFragment,
        val order: RequesterOrderList.Data
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.showRemindDialog("确认签收",
                "您是否确认货物已经签收？",
                null,
                SignOrderDialogListener(this))
    }
}
