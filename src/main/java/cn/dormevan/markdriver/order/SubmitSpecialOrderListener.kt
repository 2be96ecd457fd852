/*
 * Copies the activity's current form state (view texts, selected indices and address lists) and
 * the logged-in user into a RequesterSubmitOrder. It adds the five price values passed to confirm
 * and sends the request asynchronously. The activity's indices must point to valid entries in the
 * RespModule lookup lists before confirm runs. The same price values go on to SubmitOrderCallback.
 */
package cn.dormevan.markdriver.order

import android.widget.EditText
import android.widget.TextView

import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterSubmitOrder

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Builds the special order from the activity's current form and submits it once the price sheet is confirmed.
 */
class SubmitSpecialOrderListener(val activity: ReleaseSpecialOrderActivity, private val weight: String, private val volume: String) : PriceSheet.OnConfirmListener {

    override fun confirm(cost: String, freight: String, post_price: String, insurance: String, service_cost: String) {
        activity.asyncBruthPoint("", Operation.RELEASE_ORDER, activity.eventId)
        val requesterSubmitOrder = RequesterSubmitOrder()
        requesterSubmitOrder.token = RespModule.loginUser.token
        requesterSubmitOrder.user_id = RespModule.loginUser.userID
        requesterSubmitOrder.distance = activity.findViewById<TextView>(R.id.distanceTv).text.toString()
        requesterSubmitOrder.transport_order_type = "2"
        requesterSubmitOrder.goods_category = RespModule.hwList[activity.hwIndex].dataCode
        requesterSubmitOrder.temperature_requirement = RespModule.wqList[activity.wqIndex].dataCode
        requesterSubmitOrder.goods_weight = weight
        requesterSubmitOrder.goods_volumn = volume
        // The density text must match the label exactly to send "1"; any other text, including
        // empty, sends "2".
        requesterSubmitOrder.goods_type = if (activity.findViewById<TextView>(R.id.densityTv).text == "泡货") "1" else "2"
        // Appends a seconds field, so "14:30" is sent as "14:30:00".
        requesterSubmitOrder.arrival_time = activity.findViewById<TextView>(R.id.timeTv).text.toString() + ":00"
        // A null entry at cxIndex throws a NullPointerException here, before the request is sent.
        requesterSubmitOrder.freight_car_size = RespModule.cx2List.get(activity.cxIndex)!!.id
        requesterSubmitOrder.post_receipt = activity.hdIndex.toString()
        // A receipt address id is added only when hdIndex is 1, and it stays null if emailAds is
        // null.
        if (activity.hdIndex == 1) {
            requesterSubmitOrder.post_receipt_address_id = activity.emailAds?.id
        }
        // The selected index is shifted to start at one, so index 0 sends "1".
        requesterSubmitOrder.pay_mode = (activity.fkIndex + 1).toString()
        // The order time comes from the device clock at the moment of confirm, in the default time
        // zone.
        requesterSubmitOrder.order_time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        // An empty declared-value field is sent as "0"; otherwise the raw text is sent unchanged.
        requesterSubmitOrder.goods_value = if (activity.findViewById<EditText>(R.id.hwbjEt).text.toString().length == 0) "0" else activity.findViewById<EditText>(R.id.hwbjEt).text.toString()
        requesterSubmitOrder.cost = cost
        requesterSubmitOrder.freight = freight
        requesterSubmitOrder.post_price = post_price
        requesterSubmitOrder.insurance = insurance
        requesterSubmitOrder.service_cost = service_cost
        val listAds = mutableListOf<RequesterSubmitOrder.Address>()
        // Entries from fromAdsList get route type "1" and entries from toAdsList get "2". Each
        // list is numbered from 1 on its own, so two origins and one destination give orderno 1, 2
        // and then 1.
        activity.fromAdsList.forEachIndexed { index, list ->
            listAds.add(requesterSubmitOrder.Address().apply {
                route_type = "1"
                address_id = list.id
                orderno = (index + 1).toString()
            })
        }
        activity.toAdsList.forEachIndexed { index, list ->
            listAds.add(requesterSubmitOrder.Address().apply {
                route_type = "2"
                address_id = list.id
                orderno = (index + 1).toString()
            })
        }
        requesterSubmitOrder.setAddress(listAds)
        // The loading dialog opens before the asynchronous call. The callback receives the same
        // five price values that confirm was given.
        activity.showLoadingDialog()
        requesterSubmitOrder.async(activity, SubmitOrderCallback(this, cost, freight, post_price, insurance, service_cost))
    }
}
