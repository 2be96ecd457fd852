/*
 * Turns a RequesterOrderDetail response into the widgets of one of two order detail screens.
 * callback picks the path: when the instance was built with the request and
 * SpecialOrderDetailActivity, everything goes to callbackSpecial; otherwise the social screen is
 * filled inline. Both paths store the response data on the screen, refill its route and receipt
 * lists in place and refresh their RecyclerViews. Both finish by calling the screen's setOption
 * with the transport state. A null result shows the service failure toast, and a response with
 * success false shows its msg.
 */
package cn.dormevan.markdriver.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.GlideCircleTransform
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.utils.IntentUtils

import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Fills the order detail screen from a RequesterOrderDetail response. A null result is treated as
 * a failed request, and results of any other type are ignored. Built with the social screen, or
 * with the request and SpecialOrderDetailActivity (see callbackSpecial).
 */
class OrderDetailCallback : IRequester {
    /**
     * Set only by the first constructor; on an instance built with the second constructor it stays
     * uninitialised, so reading activity there throws.
     */
    private lateinit var owner: SocialOrderDetailActivity
    // The social screen, read by ContractClickListener, ChosenDriverCallListener and
    // DriverMobileCallListener.
    val activity: SocialOrderDetailActivity get() = owner
    /**
     * detail and special are set together by the second constructor and stay null otherwise; a
     * non-null special is what sends callback to callbackSpecial.
     */
    private var detail: RequesterOrderDetail? = null
    private var special: SpecialOrderDetailActivity? = null

    constructor(owner: SocialOrderDetailActivity) {
        this.owner = owner
    }

    constructor(detail: RequesterOrderDetail, activity: SpecialOrderDetailActivity) {
        this.detail = detail
        this.special = activity
    }

    override fun callback(o: Any?) {
        // Dispatches to the special screen path; the rest of this method runs only for instances
        // built with the social screen.
        if (special != null) return callbackSpecial(o)
        if(o == null)
            owner.toast(owner.getString(R.string.service_failed))
        else{
            if(o is RequesterOrderDetail.Response){
                if(o.success){
                    owner.orderObj = o.data
                    owner.findViewById<TextView>(R.id.contractPathTv).text = (o.data.orderInfo.acceptNo ?: "")
                    owner.findViewById<RelativeLayout>(R.id.electronNumRl).setOnClickListener(ContractClickListener(this))
                    owner.findViewById<TextView>(R.id.orderNoTv).text = o.data.orderInfo.orderNo ?: ""
                    // transportOrderState is a string that must parse as an Int and index into
                    // RespModule.statusList, or this line throws.
                    owner.findViewById<TextView>(R.id.orderStateTv).text = RespModule.statusList[o.data.orderInfo.transportOrderState.toInt()]
                    owner.fromAdsList.clear()
                    // Routes with routeType "1" go to fromAdsList and "2" to toAdsList, kept in
                    // server order; any other routeType appears in neither list.
                    owner.fromAdsList.addAll(o.data.routesInfo.filter { it.routeType == "1" })
                    // The list is cleared and refilled in place, not replaced, and then the
                    // RecyclerView's adapter is told to redraw.
                    owner.findViewById<RecyclerView>(R.id.fromRv).adapter.notifyDataSetChanged()
                    owner.toAdsList.clear()
                    owner.toAdsList.addAll(o.data.routesInfo.filter { it.routeType == "2" })
                    owner.findViewById<RecyclerView>(R.id.toRv).adapter.notifyDataSetChanged()
                    // find yields null when no entry's dataCode matches, and setting a null text
                    // shows an empty TextView.
                    owner.findViewById<TextView>(R.id.zxlxTv).text = RespModule.zxList.find { it.dataCode == o.data.orderInfo.loadUnloadType }?.dataName
                    owner.findViewById<TextView>(R.id.hwlxTv).text = RespModule.hwList.find { it.dataCode == o.data.orderInfo.goodsCategory }?.dataName
                    owner.findViewById<TextView>(R.id.wqyqTv).text = RespModule.wqList.find { it.dataCode == o.data.orderInfo.temperatureRequirement }?.dataName
                    // The car size is looked up by id in cx1List; when nothing matches, cllxTv
                    // keeps whatever text it had.
                    val carObj = RespModule.cx1List.find { it.id == o.data.orderInfo.freightCarSize }
                    if(carObj != null)
                        owner.findViewById<TextView>(R.id.cllxTv).text = "${carObj.freightCarSize} 可装${carObj.freightCarLoadArea}吨${carObj.freightCarVolume}方"
                    // The bid count is written only when bid info exists; without it bidNumTv is
                    // left unchanged.
                    if(o.data.orderBidInfo!=null){
                        owner.findViewById<TextView>(R.id.bidNumTv).text = "${o.data.orderBidInfo.bid_count}人报价"
                    }
                    owner.findViewById<TextView>(R.id.densityTv).text = if(o.data.orderInfo.goodsType == "1") "泡货" else "重货"
                    owner.findViewById<TextView>(R.id.hwgmTv).text = "${o.data.orderInfo.goodsWeight}吨${o.data.orderInfo.goodsVolumn}方"
                    // SimpleDateFormat formats in the device's default time zone and locale.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    // arrivalTime holds epoch milliseconds as a string
                    owner.findViewById<TextView>(R.id.dcsjTv).text = if(o.data.orderInfo.arrivalTime != null) sdf.format(Date(o.data.orderInfo.arrivalTime!!.toLong())) else ""
                    val ctx = owner
                    // Bid info takes precedence over driverInfo: when orderBidInfo exists but
                    // lacks the chosen driver's name or car number, the driver card is hidden even
                    // if driverInfo is complete.
                    if(o.data.orderBidInfo!=null){
                        if(o.data.orderBidInfo.chose_driver_name!=null&&o.data.orderBidInfo.freightCarNumber!=null){
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.VISIBLE
                            owner.findViewById<ImageView>(R.id.driverIv).visibility = View.VISIBLE
                            // The head photo is drawn circular; the placeholder is shown while
                            // loading, and the same image is used if loading fails.
                            Glide.with(owner).load(o.data.orderBidInfo.head_photo_path).placeholder(R.mipmap.ic_mine_head).error(R.mipmap.ic_mine_head).transform(GlideCircleTransform(ctx)).into(owner.findViewById<ImageView>(R.id.driverIv))
                            owner.findViewById<TextView>(R.id.driverNameTv).text = o.data.orderBidInfo.chose_driver_name ?: ""
                            owner.findViewById<TextView>(R.id.carNumTv).text = o.data.orderBidInfo.freightCarNumber ?: ""
                            // The listener receives this callback and the whole response; it
                            // reaches the screen through the activity property.
                            owner.findViewById<TextView>(R.id.driverPhoneTv).setOnClickListener(ChosenDriverCallListener(this, o))
                        }else{
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.GONE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.GONE
                        }
                    }else{
                        if(o.data.driverInfo!=null&&o.data.driverInfo.freightCarNumber!=null){
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.VISIBLE
                            owner.findViewById<ImageView>(R.id.driverIv).visibility = View.VISIBLE
                            Glide.with(owner).load(o.data.driverInfo.photoPath).placeholder(R.mipmap.ic_mine_head).error(R.mipmap.ic_mine_head).transform(GlideCircleTransform(ctx)).into(owner.findViewById<ImageView>(R.id.driverIv))
                            owner.findViewById<TextView>(R.id.driverNameTv).text = o.data.driverInfo.driver_name ?: ""
                            owner.findViewById<TextView>(R.id.carNumTv).text = o.data.driverInfo.freightCarNumber ?: ""
                            owner.findViewById<TextView>(R.id.driverPhoneTv).setOnClickListener(DriverMobileCallListener(this, o))
                        }else{
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.GONE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.GONE
                        }
                    }
                    owner.setOption(o.data.orderInfo.transportOrderState.toInt())
                    owner.hdList.clear()
                    // Receipt paths are taken from every route, both from and to, in routesInfo
                    // order, skipping routes without one.
                    o.data.routesInfo.forEach {
                        if(it.receiptPath!=null)
                            owner.hdList.add(it.receiptPath)
                    }
                    // hdzpLL is only ever made visible here; an empty list leaves its current
                    // visibility as it was.
                    if(!owner.hdList.isEmpty()){
                        owner.findViewById<LinearLayout>(R.id.hdzpLL).visibility = View.VISIBLE
                    }
                    owner.findViewById<RecyclerView>(R.id.hdRv).adapter.notifyDataSetChanged()
                    // For orders with isBid 0 the bid section is hidden. The payment block appears
                    // only when order_guarantee_amount is not blank and the state is not 3. For
                    // example, state "2" with amount "100" shows payLL with totalPriceTv set to
                    // "100".
                    if(o.data.orderInfo.isBid == 0){
                        owner.findViewById<LinearLayout>(R.id.bidLL).visibility = View.GONE
                        if(o.data.order_guarantee_amount.isNotBlank()&&o.data.orderInfo.transportOrderState.toInt()!=3){
                            owner.findViewById<LinearLayout>(R.id.payLL).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.payTv).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.totalPriceTv).text = o.data.order_guarantee_amount
                        }
                    }
                }else{
                    owner.toast(o.msg)
                }
            }
        }
    }

    /**
     * Handles the special screen; special and detail must be non-null, which the second
     * constructor guarantees.
     */
    private fun callbackSpecial(result: Any?) {
        val activity = special!!
        val detail = detail!!
        // The loading dialog is dismissed first, so it closes on every result, including one of an
        // unexpected type.
        activity.dismissLoadingDialog()
        if (null == result) { // 发生错误
            activity.toast(activity.getString(R.string.service_failed))
        } else if (result is RequesterOrderDetail.Response) {
            if (result.success) {
                activity.orderObj = result.data

                activity.findViewById<TextView>(R.id.orderNoTv).text = result.data.orderInfo.orderNo ?: ""
                activity.findViewById<TextView>(R.id.orderStateTv).text = RespModule.statusList[result.data.orderInfo.transportOrderState.toInt()]

                activity.fromAdsList.clear()
                // Unlike the social path, the pickup and delivery routes are ordered by their
                // comparators before being shown.
                activity.fromAdsList.addAll(result.data.routesInfo.filter {
                    it.routeType == "1"
                }.sortedWith(PickupRouteOrderComparator()))
                activity.findViewById<RecyclerView>(R.id.fromRv).adapter.notifyDataSetChanged()

                activity.toAdsList.clear()
                activity.toAdsList.addAll(result.data.routesInfo.filter {
                    it.routeType == "2"
                }.sortedWith(DeliveryRouteOrderComparator()))

                // Receipt paths are gathered from all routes before the routes are filtered by
                // type, so both route types contribute.
                activity.hdList.clear()
                for (item in result.data.routesInfo) {
                    if (null != item.receiptPath) {
                        activity.hdList.add(item.receiptPath)
                    }
                }
                if (activity.hdList.isNotEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.hdzpLL).visibility = View.VISIBLE
                }
                activity.findViewById<RecyclerView>(R.id.hdRv).adapter.notifyDataSetChanged()

                activity.findViewById<RecyclerView>(R.id.toRv).adapter.notifyDataSetChanged()

                activity.findViewById<TextView>(R.id.distanceTv).text = result.data.orderInfo.distance ?: ""
                activity.findViewById<TextView>(R.id.hwplTv).text = RespModule.hwList.firstOrNull {
                    it.dataCode == result.data.orderInfo.goodsCategory
                }?.dataName
                activity.findViewById<TextView>(R.id.wqyqTv).text = RespModule.wqList.firstOrNull {
                    it.dataCode == result.data.orderInfo.temperatureRequirement
                }?.dataName
                // This path looks up cx2List rather than cx1List, and its label puts a unit suffix
                // after the size.
                val cx2 = RespModule.cx2List.firstOrNull { it.id == result.data.orderInfo.freightCarSize }
                if (null != cx2) {
                    activity.findViewById<TextView>(R.id.cllxTv).text = "${cx2.freightCarSize}米 可装${cx2.freightCarLoadArea}吨${cx2.freightCarVolume}方"
                }
                activity.findViewById<TextView>(R.id.densityTv).text = if (result.data.orderInfo.goodsType == "1") "泡货" else "重货"

                // protectLL is visible only when goodsValue is non-null, non-empty and parses to a
                // non-zero float. For example, "0.00" hides it and "500" shows it. A non-numeric
                // value throws NumberFormatException.
                activity.findViewById<LinearLayout>(R.id.protectLL).visibility = if (null != result.data.orderInfo.goodsValue && result.data.orderInfo.goodsValue.isNotEmpty() && result.data.orderInfo.goodsValue.toFloat() != 0f) View.VISIBLE else View.GONE
                // A null goodsValue is shown as "0".
                activity.findViewById<TextView>(R.id.hwbjTv).text = result.data.orderInfo.goodsValue ?: "0"
                activity.findViewById<TextView>(R.id.hwgmTv).text = "${result.data.orderInfo.goodsWeight}吨${result.data.orderInfo.goodsVolumn}方"
                // arrivalTime is read as epoch milliseconds and must be a numeric string here.
                activity.findViewById<TextView>(R.id.dcsjTv).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(result.data.orderInfo.arrivalTime.toLong()))
                // payMode "1" hides serviceLL and shows the first label; any other value shows
                // serviceLL and the second label.
                if (result.data.orderInfo.payMode == "1") {
                    activity.findViewById<LinearLayout>(R.id.serviceLL).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.fkfsTv).text = "发车付款"
                } else {
                    activity.findViewById<LinearLayout>(R.id.serviceLL).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.fkfsTv).text = "货到付款"
                }

                // postReceipt "0" hides the receipt mailing block; any other value shows it with
                // the contact, phone and address.
                if (result.data.orderInfo.postReceipt == "0") {
                    activity.findViewById<TextView>(R.id.yjhdTv).text = "否"
                    activity.findViewById<FrameLayout>(R.id.hdFL).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.emailLL).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.emailLL).visibility = View.VISIBLE
                    activity.findViewById<FrameLayout>(R.id.hdFL).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.yjhdTv).text = "是"
                    activity.findViewById<TextView>(R.id.hdNameTv).text = "联系人: ${result.data.receiptAddress.linkName}"
                    activity.findViewById<TextView>(R.id.hdPhoneTv).text = "联系电话: ${result.data.receiptAddress.linkPhone}"
                    // When province equals city, the province is left out so the name is not
                    // printed twice. For example, province "A", city "A" and district "B" give "A"
                    // followed by "B". A null houseNumber adds nothing.
                    if (result.data.receiptAddress.province == result.data.receiptAddress.city) {
                        activity.findViewById<TextView>(R.id.hdAddressTv).text = "邮寄地址: ${result.data.receiptAddress.city}${result.data.receiptAddress.district}${result.data.receiptAddress.street}${result.data.receiptAddress.address}${result.data.receiptAddress.houseNumber ?: ""}"
                    } else {
                        activity.findViewById<TextView>(R.id.hdAddressTv).text = "邮寄地址: ${result.data.receiptAddress.province}${result.data.receiptAddress.city}${result.data.receiptAddress.district}${result.data.receiptAddress.street}${result.data.receiptAddress.address}${result.data.receiptAddress.houseNumber ?: ""}"
                    }
                }

                // The driver section is shown only when driverInfo exists and has a car number.
                if (null == result.data.driverInfo || result.data.driverInfo.freightCarNumber == null) {
                    activity.findViewById<LinearLayout>(R.id.driverLL).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.driverLL).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.driverNameTv).text = result.data.driverInfo.realname ?: ""
                    activity.findViewById<TextView>(R.id.carNumTv).text = result.data.driverInfo.freightCarNumber ?: ""
                    Glide.with(activity)
                            .load(result.data.driverInfo.photoPath)
                            .placeholder(R.mipmap.ic_mine_head)
                            .error(R.mipmap.ic_mine_head)
                            .transform(GlideCircleTransform(activity))
                            .into(activity.findViewById<ImageView>(R.id.driverIv))

                    // The click handler reads the response captured here, so the phone number is
                    // checked at click time and a null number shows an error toast instead of
                    // opening the dialer.
                    activity.findViewById<TextView>(R.id.callDriverTv).setOnClickListener {
                        if (null != result.data.driverInfo.mobilephone) {
                            IntentUtils.openCallPan(activity, result.data.driverInfo.mobilephone)
                        } else {
                            activity.toast("司机号码错误!")
                        }
                    }
                }

                // formatPrice is called on detail; null cost parts are replaced by "0" before
                // formatting, while freight is passed as it is.
                activity.findViewById<TextView>(R.id.totalPriceTv).text = detail.formatPrice(result.data.costInfo.cost ?: "0")
                activity.findViewById<TextView>(R.id.jcyfTv).text = detail.formatPrice(result.data.costInfo.freight)
                activity.findViewById<TextView>(R.id.hdfyTv).text = detail.formatPrice(result.data.costInfo.post_price ?: "0")
                activity.findViewById<TextView>(R.id.hwbfTv).text = detail.formatPrice(result.data.costInfo.insurance ?: "0")
                activity.findViewById<TextView>(R.id.dffyTV).text = detail.formatPrice(result.data.costInfo.service_cost ?: "0")

                // The contract row is hidden for states 0, 1, 3 and 13 and shown for any other
                // state except 2. In state 2 it shows when payMode is "2" or is_paid is 1. For
                // example, state 2 with payMode "1" and is_paid 0 hides it.
                when (result.data.orderInfo.transportOrderState.toInt()) {
                    0, 1 -> activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.GONE
                    2 -> {
                        if (result.data.orderInfo.payMode == "2") {
                            activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.VISIBLE
                        } else {
                            if (result.data.is_paid == 1) {
                                activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.VISIBLE
                            } else {
                                activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.GONE
                            }
                        }
                    }
                    13 -> activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.GONE
                    3 -> activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.GONE
                    else -> activity.findViewById<LinearLayout>(R.id.contractLL).visibility = View.VISIBLE
                }
                activity.findViewById<TextView>(R.id.contractNoTv).text = result.data.orderInfo.acceptNo ?: ""

                // setOption runs last, after orderObj and every field have been set.
                activity.setOption(result.data.orderInfo.transportOrderState.toInt())
            } else {
                activity.toast(result.msg)
            }
        }
    }
}
