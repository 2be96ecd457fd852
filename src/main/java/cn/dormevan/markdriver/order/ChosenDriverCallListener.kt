/*
 * Click handler that dials the phone number of the driver chosen in the order's bid info, or shows
 * a toast when that number is null.
 */
package cn.dormevan.markdriver.order

import android.view.View
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.utils.IntentUtils
import com.cyriza.qingdaoproject.base.toast

class ChosenDriverCallListener(
        private val owner: OrderDetailCallback,
        private val response: RequesterOrderDetail.Response
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The number comes from the response captured at construction, so a later reload of the
        // order is not seen until a new listener is made.
        if (response.data.orderBidInfo.chose_driver_phone != null) {
            IntentUtils.openCallPan(owner.activity, response.data.orderBidInfo.chose_driver_phone)
        } else {
            owner.activity.apply {
                toast("司机号码错误!")
            }
        }
    }
}
