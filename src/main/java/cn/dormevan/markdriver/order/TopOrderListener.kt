/*
 * On success, toasts a message that embeds data.remaining from the response; if data is null, the
 * template writes "null" into the text.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.net.NetManagerImp
import cn.dormevan.markdriver.service.RequesterTopOrder

import com.cyriza.qingdaoproject.base.toast

class TopOrderListener(private val owner: TopOrderClickListener) : NetManagerImp.NetListenerImp<RequesterTopOrder.Response>() {
    override fun doOnSucceed(obj: RequesterTopOrder.Response) {
        owner.activity.toast("置顶成功,今日还可顶${obj.data?.remaining}次")
    }
}
