/*
 * Click handler that dials the driver's mobile number from the order-detail response, or shows a
 * toast when the number is null.
 */
package cn.dormevan.markdriver.order

import android.view.View
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.utils.IntentUtils
import com.cyriza.qingdaoproject.base.toast

class DriverMobileCallListener(private val owner: OrderDetailCallback,
                               private val response: RequesterOrderDetail.Response
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only null is rejected: an empty string still goes to the dialer. The response is the one
        // captured at construction, not the activity's current order.
        if (response.data.driverInfo.mobilephone != null) {
            IntentUtils.openCallPan(owner.activity, response.data.driverInfo.mobilephone)
        } else {
            owner.activity.apply {
                toast("司机号码错误!")
            }
        }
    }
}
