/*
 * When the sign confirmation is accepted, sends a sign request for the parent's order id.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.net.NetManagerImp
import cn.dormevan.markdriver.service.RequestSignOrder

import com.cyriza.qingdaoproject.base.toast

class SignOrderDialogListener(
        private val parent: SignOrderClickListener
) : BaseDialog.CustomListener {
    override fun click() {
        NetManagerImp.getInstance().signOrder(
                parent.order.id,
                object : NetManagerImp.NetListenerImp<RequestSignOrder.Response>() {
                    // Only success is handled here: it shows a toast and calls the fragment's
                    // refreshData.
                    override fun doOnSucceed(result: RequestSignOrder.Response) {
                        parent.fragment.toast("签收成功")
                        parent.fragment.refreshData()
                    }
                }
        )
    }
}
