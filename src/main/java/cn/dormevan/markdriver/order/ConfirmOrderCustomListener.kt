/*
 * Signs an order when a dialog's custom action is clicked. On a successful sign response it shows
 * a toast and has the activity reload the order detail.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.net.NetManagerImp
import cn.dormevan.markdriver.service.RequestSignOrder
import com.cyriza.qingdaoproject.base.toast

class ConfirmOrderCustomListener(private val activity:SocialOrderDetailActivity,private val  orderId:String):BaseDialog.CustomListener{
    override fun click() {
        NetManagerImp.getInstance().signOrder(orderId, object :
                NetManagerImp.NetListenerImp<RequestSignOrder.Response>() {
            override fun doOnSucceed(obj: RequestSignOrder.Response) {
                toast(activity,"签收成功")
                // The reload runs only in doOnSucceed; this listener adds no failure handling.
                activity.orderDetail()
            }
        })
    }
}
