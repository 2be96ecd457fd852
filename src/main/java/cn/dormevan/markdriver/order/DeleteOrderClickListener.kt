/*
 * Handles a delete-order tap by asking for confirmation, then deleting in one of two ways: through
 * a list fragment and a row position, or through a detail activity whose deleteOrder is stored as
 * the delete callback. onClick picks the way by whether an activity was given.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.base.BaseActivity

import com.cyriza.qingdaoproject.base.showRemindDialog

class DeleteOrderClickListener : View.OnClickListener {
    lateinit var fragment: OrderListFragment
    /**
     * Stays -1 when a detail-activity constructor is used, because only delete is called then.
     */
    var position = -1
    // Set for a detail screen, whose own deleteOrder() runs on confirm.
    private var activity: BaseActivity? = null
    private var delete: () -> Unit = {}

    constructor(fragment: OrderListFragment, position: Int) {
        this.fragment = fragment
        this.position = position
    }

    constructor(activity: SocialOrderDetailActivity) {
        this.activity = activity
        delete = activity::deleteOrder
    }

    constructor(activity: SpecialOrderDetailActivity) {
        this.activity = activity
        delete = activity::deleteOrder
    }

    fun deleteOrder() = delete()

    override fun onClick(view: View?) {
        // Copied to a local so the null check smart-casts.
        val activity = activity
        if (activity != null) {
            activity.showRemindDialog("删除订单", "您确定删除该订单吗?", null, DeleteOrderCustomListener(this))
            return
        }
        // Reached only when no activity was set, so fragment was assigned by the first
        // constructor.
        fragment.showRemindDialog("删除订单",
                "您确定删除该订单吗?",
                null,
                DeleteOrderDialogListener(this))
    }
}
