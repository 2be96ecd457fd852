package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog

/**
 * Confirm action of the dialog; it deletes the order through the DeleteOrderClickListener's activity.
 */
class SetOptionDeleteListener(private val owner:DeleteOrderClickListener): BaseDialog.CustomListener {
    override fun click() {
        owner.deleteOrder()
    }
}
