package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog

/**
 * Confirm action of the dialog; it deletes the order through the SetOptionListener's activity.
 */
class SetOptionDeleteListener(private val owner:SetOptionListener): BaseDialog.CustomListener {
    override fun click() {
        owner.owner.deleteOrder()
    }
}
