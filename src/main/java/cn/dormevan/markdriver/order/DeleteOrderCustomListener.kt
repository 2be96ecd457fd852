/*
 * Forwards the dialog's custom-button click straight to the owner's deleteOrder, adding no logic
 * of its own.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog

class DeleteOrderCustomListener(private val owner: DeleteOrderClickListener) : BaseDialog.CustomListener {
    override fun click() {
        owner.deleteOrder()
    }
}
