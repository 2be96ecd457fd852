/*
 * Fills one order row for CommenAdapter and wires its clicks. The order comes from
 * fragment.orderList at the row position. The row shows the route, a goods description, a relative
 * order time, the order number and, for bid orders, a price. The top icon asks the server to pin
 * the order and toasts how many pins are left today. A row click opens the social or special
 * detail screen, chosen by the fragment's ORDER_TAG, with request code 273. Status views are
 * filled last by the fragment's setOrderStatus.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.base.ViewHolder
import cn.dormevan.markdriver.net.NetManagerImp
import cn.dormevan.markdriver.service.RequesterOrderList
import cn.dormevan.markdriver.service.RequesterTopOrder
import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.timeAgo
import com.cyriza.qingdaoproject.base.toast

/**
 * Implements the adapter's function type directly, so an instance can be passed wherever the
 * adapter expects a binding lambda.
 */
class OrderItemBinder(val fragment: OrderListFragment) : (CommenAdapter<RequesterOrderList.Data>, ViewHolder?, Int) -> Unit {

    override fun invoke(adapter: CommenAdapter<RequesterOrderList.Data>, holder: ViewHolder?, position: Int) {
        // The index is read from the fragment's list, so that list must stay in step with the
        // adapter's data.
        val order = fragment.orderList[position]

        holder?.containerView?.apply {
            findViewById<TextView>(R.id.orderFromTv).text =
                order.start_address_city + order.start_address_district
            findViewById<TextView>(R.id.orderToTv).text = order.end_address_city + order.end_address_district
            val categoryStr = (RespModule.hwList.find {
                it.dataCode == order.goods_category
            })?.dataName
            // Type 1 orders also show the load/unload pattern from zxList, with an empty string
            // when no code matches; for weight 10 and volume 20 the middle part reads "10吨20方".
            if (order.transport_order_type == 1) {
                val patternStr = RespModule.zxList.find { it.dataCode == order.load_unload_type }?.let { it.dataName } ?: ""

                findViewById<TextView>(R.id.orderDescTv).text =
                    "$categoryStr" +" | ${order.goods_weight}吨${order.goods_volumn}方 | $patternStr"
            } else {
                findViewById<TextView>(R.id.orderDescTv).text =
                    "$categoryStr" +" | ${order.goods_weight}吨${order.goods_volumn}方"
            }
            // A missing order time leaves the field blank rather than calling timeAgo.
            findViewById<TextView>(R.id.orderTimeTv).text = if (order.order_time != null) timeAgo(fragment,order.order_time) else ""
            findViewById<TextView>(R.id.orderNumTv).text = "订单号:" + order.order_no

            // The price shows only for bid orders whose cost is not the string "0"; a null cost
            // passes this check and is formatted as "0".
            if (order.is_bid == 1 && order.cost != "0") {
                findViewById<FrameLayout>(R.id.orderPriceFL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.orderPriceTv).text = "¥ " + formatPrice(holder, order.cost ?: "0")
            } else {
                findViewById<FrameLayout>(R.id.orderPriceFL).visibility = View.GONE
            }
        }
        holder?.containerView?.findViewById<ImageView>(R.id.topIv)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The order is looked up again at click time from orderList[position], unlike
                    // the row click, which uses the order captured at bind time.
                    NetManagerImp.getInstance().topOrder(
                        fragment.orderList[position].id,
                        object : NetManagerImp.NetListenerImp<RequesterTopOrder.Response>() {
                            override fun doOnSucceed(obj: RequesterTopOrder.Response) {
                                toast(fragment, "置顶成功,今日还可顶${obj.data?.remaining}次")
                            }
                        }
                    )
                }
            })
        }

        holder?.containerView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Only the social screen receives isAppraise; both screens get the order id and
                // request code 273.
                if (fragment.ORDER_TAG == 1) {
                    val intent = Intent(fragment.activity, SocialOrderDetailActivity::class.java)
                    intent.putExtra("order_id", order.id)
                    intent.putExtra("isAppraise", fragment.isAppraise)
                    fragment.startActivityForResult(intent, 273)
                } else {
                    val intent = Intent(fragment.activity, SpecialOrderDetailActivity::class.java)
                    intent.putExtra("order_id", order.id)
                    fragment.startActivityForResult(intent, 273)
                }
            }
        })
        // Needs a non-null holder, unlike the calls above, which skip work when the holder is
        // null.
        fragment.setOrderStatus(holder!!, position)

    }
}
