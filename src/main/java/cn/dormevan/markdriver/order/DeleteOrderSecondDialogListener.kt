/*
 * Confirm action for DeleteOrderSecondClickListener that passes its stored position to the
 * fragment's deleteOrder.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog

class DeleteOrderSecondDialogListener(
        private val parent: DeleteOrderSecondClickListener
) : BaseDialog.CustomListener {
    override fun click() {
        parent.fragment.deleteOrder(parent.position)
    }
}
