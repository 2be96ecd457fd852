/*
 * Shows one social order and the actions a user may take on it. onStart and any OK activity result
 * request the order detail, and the response goes to OrderDetailCallback. orderObj and the three
 * lists hold the loaded state: the address and photo RecyclerViews built once in onCreate read the
 * lists, while reorder and payment read orderObj. setOption(status) rebuilds the bottom buttons,
 * which lead to delete, cancel, sign-for-receipt, evaluate, reorder (only after a
 * release-permission check) or payment. Payment opens a PaymentDialog, yuEPay, aliPay and wxPay
 * send the balance, Alipay and WeChat requests, and wxPay publishes mHandler on RespModule.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.mine.settings.SetPayPwdActivity
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterCancelOrder
import cn.dormevan.markdriver.service.RequesterDeleteOrder
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.service.RequesterOrderPay
import cn.dormevan.markdriver.service.RequesterReleasePermission
import cn.dormevan.markdriver.service.RequesterWXPay
import cn.dormevan.markdriver.view.PasswordView
import cn.dormevan.markdriver.view.PaymentDialog
import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal

class SocialOrderDetailActivity : BaseActivity() {
    /**
     * Nullable until a detail response is stored. setOption for status 12, evaluateOrder, yuEPay
     * and wxPay dereference it with !!, so they must run only after it is set.
     */
    var orderObj: RequesterOrderDetail.Data?=null
    /**
     * Pickup endpoints shown by fromRv. The adapter built in onCreate keeps this instance, while
     * its bind code reads the property, so refill the list in place rather than assigning a new
     * one.
     */
    var fromAdsList = ArrayList<RequesterOrderDetail.RouteInfo>()
    /**
     * Delivery endpoints for toRv; like fromAdsList, refill it in place so the adapter and binder
     * see the same list.
     */
    var toAdsList = ArrayList<RequesterOrderDetail.RouteInfo>()
    /**
     * Photo path suffixes for hdRv, under the same in-place rule as the address lists.
     */
    var hdList = ArrayList<String>()
    /**
     * Created with the activity; wxPay hands it to RespModule.payHandler.
     */
    val mHandler = SocialOrderDetailHandler(this@SocialOrderDetailActivity)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_order_detail)
        setTitleText("订单详情")
        // Each list turns nested scrolling off so it does not scroll on its own, and fixed size
        // tells the RecyclerView that item changes do not change its own size.
        val fromRv = findViewById<RecyclerView>(R.id.fromRv)
        fromRv.layoutManager = LinearLayoutManager(this)
        fromRv.setHasFixedSize(true)
        fromRv.isNestedScrollingEnabled = false
        // The first lambda inflates one address row per item. The trailing lambda binds the row at
        // a position from fromAdsList.
        val fromAdapter = CommenAdapter(fromAdsList, null, null, { p, _ ->
            this@SocialOrderDetailActivity.inflateView(p, R.layout.item_order_address)
        }) { viewHolder, position ->
            val temp = fromAdsList[position]
            viewHolder?.run {
                // Rows reuse the address item layout with its delete icon, so the icon is hidden
                // here.
                containerView!!.findViewById<ImageView>(R.id.deleteIv).visibility = View.GONE
                val fromIconTv = containerView!!.findViewById<TextView>(R.id.fromIconTv)
                // The avatar text is the first character of the contact name, e.g. "Li Ming" gives
                // "L". A null or empty name gives an empty avatar instead of an index error.
                val text = if (!temp.linkName.isNullOrEmpty()) {
                    temp.linkName!!.subSequence(0, 1)
                } else {
                    ""
                }
                fromIconTv.text = text
                containerView!!.findViewById<TextView>(R.id.fromNameTv).text = temp.linkName
                containerView!!.findViewById<TextView>(R.id.fromPhoneTv).text = temp.linkPhone
                // A null address shows as empty text.
                containerView!!.findViewById<TextView>(R.id.fromAddressTv).text = temp.address ?: ""
            }
        }
        fromRv.adapter = fromAdapter

        val toRv = findViewById<RecyclerView>(R.id.toRv)
        toRv.layoutManager = LinearLayoutManager(this)
        toRv.setHasFixedSize(true)
        toRv.isNestedScrollingEnabled = false
        // Same binding as fromRv but reading toAdsList. A change to the row layout must be made in
        // both binders.
        val toAdapter = CommenAdapter(toAdsList, null, null, { p, _ ->
            this@SocialOrderDetailActivity.inflateView(p, R.layout.item_order_address)
        }) { viewHolder, position ->
            val temp = toAdsList[position]
            viewHolder?.run {
                containerView!!.findViewById<ImageView>(R.id.deleteIv).visibility = View.GONE
                val fromIconTv = containerView!!.findViewById<TextView>(R.id.fromIconTv)
                val text = if (!temp.linkName.isNullOrEmpty()) {
                    temp.linkName!!.subSequence(0, 1)
                } else {
                    ""
                }
                fromIconTv.text = text
                containerView!!.findViewById<TextView>(R.id.fromNameTv).text = temp.linkName
                containerView!!.findViewById<TextView>(R.id.fromPhoneTv).text = temp.linkPhone
                containerView!!.findViewById<TextView>(R.id.fromAddressTv).text = temp.address ?: ""
            }
        }
        toRv.adapter = toAdapter
        val hdRv = findViewById<RecyclerView>(R.id.hdRv)
        // Photos are laid out three per row.
        hdRv.layoutManager = GridLayoutManager(this, 3)
        hdRv.setHasFixedSize(true)
        hdRv.isNestedScrollingEnabled = false
        val hdAdapter = CommenAdapter(hdList, null, null, { p, _ ->
            this@SocialOrderDetailActivity.inflateView(p, R.layout.item_hd_photo)
        }) { viewHolder, position ->
            val temp = hdList[position]
            viewHolder?.run {
                // Each hdList entry is appended to RespModule.picPath to form the image URL.
                Glide.with(this@SocialOrderDetailActivity).load(RespModule.picPath + temp).into(containerView!!.findViewById<ImageView>(R.id.ivPic))
                // A tap opens the photos full screen at this one.
                containerView!!.setOnClickListener(ImageClickListener(ImageBindFunction(this@SocialOrderDetailActivity), position))
            }
        }
        hdRv.adapter = hdAdapter
    }

    /**
     * Reloads the order using the order_id extra and the logged-in token. The response is handled
     * by OrderDetailCallback, which receives this activity.
     */
    fun orderDetail() {
        val order = RequesterOrderDetail()
        order.order_id = intent.getStringExtra("order_id")
        order.token = RespModule.loginUser.token
        order.async(this@SocialOrderDetailActivity, OrderDetailCallback(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so an OK result from any screen started here causes a
        // reload, e.g. after evaluating.
        if (resultCode == RESULT_OK) {
            orderDetail()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity starts again, so returning from a full-screen activity such
        // as BidActivity also refreshes the detail.
        orderDetail()
    }

    /**
     * Resets only the option bar and its two buttons.
     */
    private fun hideAllOption() {
        findViewById<LinearLayout>(R.id.optionLL).visibility = View.GONE
        findViewById<TextView>(R.id.option1Tv).visibility = View.GONE
        findViewById<TextView>(R.id.option2Tv).visibility = View.GONE
    }

    /**
     * Rebuilds the bottom bar for an order status code. Only the bar, its two buttons and
     * rewardLabelTv are hidden first. bidLL, driverInfoLabelTv and electronNumRl keep whatever
     * visibility an earlier call gave them, and a button's blue background and white text stay
     * once set. Codes not listed leave the bar hidden. For example, cancelOrder calls
     * setOption(0), which then shows delete and republish.
     */
    fun setOption(status: Int) {
        hideAllOption()
        findViewById<TextView>(R.id.rewardLabelTv).visibility = View.GONE
        // The listener is replaced on every call, so the canChecked extra always carries the
        // latest status.
        findViewById<TextView>(R.id.bidNumTv).setOnClickListener {
            val bidIntent = Intent(this@SocialOrderDetailActivity, BidActivity::class.java)
            bidIntent.putExtra("order_id", intent.getStringExtra("order_id"))
            bidIntent.putExtra("canChecked", status)
            this@SocialOrderDetailActivity.startActivity(bidIntent)
        }
        when (status) {
            // Statuses 0 and 13 share this layout: the bid section without the driver label, plus
            // delete and republish. Republish goes through checkPermission before reordering.
            0, 13 ->
            {
                findViewById<LinearLayout>(R.id.bidLL).visibility = View.VISIBLE
                val driverInfoLabelTv = findViewById<TextView>(R.id.driverInfoLabelTv)
                driverInfoLabelTv.visibility = View.GONE

                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option1Tv).run {
                    visibility = View.VISIBLE
                    text = "删除订单"
                    setOnClickListener(DeleteOrderClickListener(this@SocialOrderDetailActivity))
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    visibility = View.VISIBLE
                    text = "重新发布"
                    setOnClickListener {
                        checkPermission()
                    }
                }
            }

            // Status 1 offers only cancel, on the left button.
            1 ->
            {
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option1Tv).run {
                    visibility = View.VISIBLE
                    text = "取消订单"
                    setOnClickListener {
                        showCancelDialog()
                    }
                }
            }

            2 ->
            {
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bidLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.rewardLabelTv).visibility = View.VISIBLE
                // The reward label is shown either way. Its text changes only while
                // is_driver_confirmed is 0; otherwise it keeps whatever text it already has.
                orderObj?.orderBidInfo?.run {
                    if (is_driver_confirmed == 0) {
                        findViewById<TextView>(R.id.rewardLabelTv).text = "待司机确认"
                    }
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "担保支付"
                    visibility = View.VISIBLE
                    setBackgroundResource(R.drawable.bg_order_status_blue)
                    setTextColor(Color.WHITE)
                    setOnClickListener {
                        paySocialOrder()
                    }
                }
                findViewById<TextView>(R.id.option1Tv).run {
                    text = "取消订单"
                    visibility = View.VISIBLE
                    setOnClickListener {
                        showCancelDialog()
                    }
                }
            }

            // Status 3 puts cancel on the right button instead of the left.
            3 ->
            {
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "取消订单"
                    visibility = View.VISIBLE
                    setOnClickListener {
                        showCancelDialog()
                    }
                }
            }

            // Statuses 4, 5, 11 and 12 all show the electronNumRl row, which setOption never hides
            // again.
            4 -> {
                findViewById<RelativeLayout>(R.id.electronNumRl).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option1Tv).run {
                    text = "再来一单"
                    visibility = View.VISIBLE
                    setOnClickListener {
                        checkPermission()
                    }
                }
            }

            5 -> {
                findViewById<RelativeLayout>(R.id.electronNumRl).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                // The payment button appears only when isBid is 0. With a null orderObj or
                // orderInfo, only the empty bar container shows.
                orderObj?.orderInfo?.run {
                    if (isBid == 0) {
                        findViewById<TextView>(R.id.option1Tv).run {
                            text = "担保支付"
                            visibility = View.VISIBLE
                            setBackgroundResource(R.drawable.bg_order_status_blue)
                            setTextColor(Color.WHITE)
                            setOnClickListener {
                                paySocialOrder()
                            }
                        }
                    }

                }
            }

            11 -> {
                findViewById<RelativeLayout>(R.id.electronNumRl).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                // As in status 5, payment depends on isBid. Here the button keeps its current
                // style unless an earlier call restyled it.
                orderObj?.orderInfo?.run {
                    if (isBid == 0) {
                        findViewById<TextView>(R.id.option1Tv).run {
                            text = "担保支付"
                            visibility = View.VISIBLE
                            setOnClickListener {
                                paySocialOrder()
                            }
                        }
                    }
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "签收"
                    visibility = View.VISIBLE
                    setBackgroundResource(R.drawable.bg_order_status_blue)
                    setTextColor(Color.WHITE)
                    setOnClickListener {
                        // Passes the loaded order id, or an empty string when the detail is
                        // missing.
                        showConfirmDialog(orderObj?.orderInfo?.id ?: "")
                    }
                }
            }


            12 -> {
                findViewById<RelativeLayout>(R.id.electronNumRl).visibility = View.VISIBLE
                // Reorder depends on the isAppraise extra from the caller, which defaults to 1, so
                // it shows unless the caller passed 0. The evaluate button below reads is_appraise
                // from the loaded detail instead.
                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                // 0 未评价 1已评价
                if (intent.getIntExtra("isAppraise", 1) != 0) {
                    findViewById<TextView>(R.id.option1Tv).run {
                        text = "再来一单"
                        visibility = View.VISIBLE
                        setOnClickListener {
                            checkPermission()
                        }
                    }
                }
                // orderObj is dereferenced with !!, so status 12 needs a loaded detail.
                if (orderObj!!.is_appraise == 0) {
                    findViewById<TextView>(R.id.option2Tv).run {
                        visibility = View.VISIBLE
                        text = "评价订单"
                        setBackgroundResource(R.drawable.bg_order_status_blue)
                        setTextColor(Color.WHITE)
                        setOnClickListener {
                            evaluateOrder()
                        }
                    }
                }
            }
            // Status 15 combines the bid section of 0 and 13 with the reward label of status 2,
            // and offers only cancel, on the right button.
            15 ->
            {
                findViewById<LinearLayout>(R.id.bidLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.GONE

                findViewById<LinearLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.rewardLabelTv).visibility = View.VISIBLE

                orderObj?.orderBidInfo?.run {
                    if (is_driver_confirmed == 0) {
                        findViewById<TextView>(R.id.rewardLabelTv).text = "待司机确认"
                    }
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "取消订单"
                    visibility = View.VISIBLE
                    setOnClickListener {
                        showCancelDialog()
                    }
                }
            }
        }
    }

    //确认签收

    private fun showConfirmDialog(orderId: String) {
        // Confirming hands the order id to ConfirmOrderCustomListener, which receives this
        // activity as well.
        showRemindDialog("确认签收", "您是否确认货物已经签收？", null, ConfirmOrderCustomListener(this, orderId))
    }

    private fun showCancelDialog() {
        // Uses the dialog_cancel layout; only the confirm click calls cancelOrder.
        showRemindDialog(R.layout.dialog_cancel, "取消订单", "您确定取消该订单吗?", null, object : BaseDialog.CustomListener {
            override fun click() {
                cancelOrder()
            }
        })
    }

    //评价订单
    private fun evaluateOrder() {
        // Started for a result so that an OK return reloads the detail through onActivityResult.
        // Both ids come from the loaded orderObj.
        startActivityForResult(Intent(this, OrderEvaluateActivity::class.java).apply {
            putExtra("order_id", orderObj!!.orderInfo.id)
            putExtra(BaseActivity.ARG_DRIVER_ID, orderObj!!.driverInfo.id)
        }, 0x9901)
    }

    /**
     * Deletes the order named by the order_id extra. On success the screen closes with RESULT_OK.
     * A null response toasts service_failed, and a rejected one toasts the server message. A
     * response of another type is ignored.
     */
    fun deleteOrder() {
        val order = RequesterDeleteOrder()
        order.token = RespModule.loginUser.token
        order.order_id = intent.getStringExtra("order_id")
        order.async(this@SocialOrderDetailActivity, IRequester {
            if (it == null) {
                toast(getString(R.string.service_failed))
            } else if (it is RequesterDeleteOrder.Response) {
                if (it.success) {
                    toast("删除成功")
                    setResult(RESULT_OK)
                    finish()
                } else {
                    toast(it.msg)
                }
            }
        })
    }

    /**
     * Always reports RESULT_OK, whether or not anything changed, so a caller that refreshes on OK
     * refreshes after every back press.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    //取消订单
    private fun cancelOrder() {
        // On success the screen is updated locally instead of reloading. setOption(0) runs, the
        // status text is taken from RespModule.statusList[0], and transportOrderState is set to
        // "0" on the cached order so it matches what is shown.
        val order = RequesterCancelOrder()
        order.token = RespModule.loginUser.token
        order.order_id = intent.getStringExtra("order_id")
        order.async(this@SocialOrderDetailActivity, IRequester {
            if (it == null) {
                toast(getString(R.string.service_failed))
            } else if (it is RequesterCancelOrder.Response) {
                if (it.success) {
                    setResult(RESULT_OK)
                    setOption(0)
                    findViewById<TextView>(R.id.orderStateTv).text = RespModule.statusList[0]
                    orderObj?.orderInfo?.run {
                        transportOrderState = "0"
                    }
                } else {
                    toast(it.msg)
                }
            }
        })
    }

    /**
     * Asks the server whether a new order may be released before orderAgain runs. The loading
     * dialog is dismissed first in the callback, so every outcome clears it. Debt is checked
     * before the open-order count, so an account flagged for both sees only the debt message and
     * is sent to OrderActivity with flag 1.
     */
    private fun checkPermission() {
        val request = RequesterReleasePermission()
        request.token = RespModule.loginUser.token
        showLoadingDialog()
        request.async(this@SocialOrderDetailActivity, IRequester {
            dismissLoadingDialog()
            if (it == null) {
                toast(getString(R.string.service_failed))
            } else if (it is RequesterReleasePermission.Response) {
                if (it.success) {
                    if (it.data.order_debt == 1) {
                        toast("您有尚未结清账款的订单,请先结清账款!")
                        startActivity(Intent(this@SocialOrderDetailActivity, OrderActivity::class.java).apply {
                            putExtra("flag", 1)
                        })
                        return@IRequester
                    }
                    if (it.data.order_num_over == 1) {
                        toast("您未完成的到付单已经超过10单,暂不能下单")
                        return@IRequester
                    }
                    orderAgain()
                } else toast(it.msg)
            }
        })
    }

    /**
     * Copies this order into an OrderModel for ReleaseSocialOrderActivity. Each code is turned
     * into its position in the matching RespModule list. The scan runs to the end, so with
     * duplicate codes the last match wins; with no match the index keeps OrderModel's default.
     * Example: if the wqList codes are A, B, C and temperatureRequirement is C, wqIndex becomes 2.
     */
    private fun orderAgain() {
        val orderModel = OrderModel()
        RespModule.zxList.forEachIndexed { index, data ->
            if (data.dataCode == orderObj?.orderInfo?.loadUnloadType) {
                orderModel.zxIndex = index
            }
        }
        RespModule.hwList.forEachIndexed { index, data ->
            if (data.dataCode == orderObj?.orderInfo?.goodsCategory) {
                orderModel.hwIndex = index
            }
        }
        RespModule.wqList.forEachIndexed { index, data ->
            if (data.dataCode == orderObj?.orderInfo?.temperatureRequirement) {
                orderModel.wqIndex = index
            }
        }
        // Vehicle size is matched by id, not by dataCode.
        RespModule.cx1List.forEachIndexed { index, data ->
            if (data.id == orderObj?.orderInfo?.freightCarSize) {
                orderModel.cxIndex = index
            }
        }
        // A missing order or field falls back to "0".
        orderModel.weight = orderObj?.orderInfo?.goodsWeight ?: "0"
        orderModel.volumn = orderObj?.orderInfo?.goodsVolumn ?: "0"
        // Needed only as the outer instance, since List items are constructed through it.
        val requesterAddressList = RequesterAddressList()
        // Each route endpoint becomes a new address entry carrying its address id, contact, region
        // parts and coordinates.
        fromAdsList.forEach {
            orderModel.fAdsList.add(requesterAddressList.List().apply {
                id = it.addressId
                linkName = it.linkName
                linkPhone = it.linkPhone
                province = it.province
                city = it.city
                district = it.district
                street = it.street
                address = it.address
                longitude = (it.longitude)
                latitude = (it.latitude)
            })
        }
        toAdsList.forEach {
            orderModel.tAdsList.add(requesterAddressList.List().apply {
                id = it.addressId
                linkName = it.linkName
                linkPhone = it.linkPhone
                province = it.province
                city = it.city
                district = it.district
                street = it.street
                address = it.address
                longitude = (it.longitude)
                latitude = (it.latitude)
            })
        }
        startActivity(Intent(this, ReleaseSocialOrderActivity::class.java).apply {
            putExtra("data", orderModel)
        })
        // The detail screen closes, so backing out of the release screen does not return here.
        finish()
    }

    /**
     * Opens the payment method picker; what a choice does is left to PaySocialOrderListener.
     */
    private fun paySocialOrder() {
        val paymentDialog = PaymentDialog(this@SocialOrderDetailActivity)
        paymentDialog.setListener(PaySocialOrderListener(this))
        paymentDialog.show()
    }

    /**
     * Balance payment needs a pay password. Without one, the user is sent to SetPayPwdActivity and
     * nothing is paid.
     */
    fun yuEPay() {
        //余额
        if (RespModule.loginUser.hasPayPwd) {
            val passwordDialog = BaseDialog(this@SocialOrderDetailActivity)
            passwordDialog.setContentView(R.layout.dialog_payment_pwd)
            passwordDialog.show()
            passwordDialog.setTitleText("请输入支付密码")
            passwordDialog.setCanceledOnTouchOutside(false)
            // Views are looked up after show. Each lookup is null-safe, so a missing view skips
            // that step without error.
            passwordDialog.dialogView?.containerView?.findViewById<TextView>(R.id.valueTv)?.run {
                // The amount shown is the cached freight, so orderObj must be loaded.
                text = "¥" + formatPrice(orderObj!!.costInfo.freight)
            }
            passwordDialog.dialogView?.containerView?.findViewById<FrameLayout>(R.id.pwdLayout)?.run {
                // The password view is built in code and its view added to pwdLayout.
                // PayPasswordCompleteListener receives both this activity and the dialog.
                addView(PasswordView(this@SocialOrderDetailActivity).apply {
                    setListener(PayPasswordCompleteListener(this@SocialOrderDetailActivity, passwordDialog))
                }.view)
            }
        } else {
            toast("您还没有设置支付密码,请先设置支付密码")
            startActivity(Intent(this, SetPayPwdActivity::class.java))
        }
    }

    fun aliPay() {
        // Does nothing, not even the loading dialog, while orderObj is null. The order number
        // serves as both body and subject, and the freight is sent as the amount without unit
        // conversion, unlike wxPay.
        orderObj?.run {
            showLoadingDialog()
            val order = RequesterOrderPay()
            order.transportOrderId = intent.getStringExtra("order_id")
            order.amount = costInfo.freight
            order.payOther = "0"
            order.body = orderInfo.orderNo
            order.onlineTransType = "2"
            order.timeout = "5"
            order.transportOrderId = orderInfo.id
            order.subject = orderInfo.orderNo
            order.userId = RespModule.loginUser.userID
            order.async(this@SocialOrderDetailActivity, AliPayRequestCallback(this@SocialOrderDetailActivity))
        }
    }

    /**
     * Unlike aliPay, this dereferences orderObj with !!, so it needs a loaded detail.
     */
    fun wxPay() {
        showLoadingDialog()
        val requesterWXPay = RequesterWXPay()
        requesterWXPay.transportOrderId = intent.getStringExtra("order_id")
        // The freight is scaled to hundredths and truncated by toInt, e.g. 25.5 gives 2550 and
        // 12.345 gives 1234.
        requesterWXPay.price = BigDecimal(orderObj!!.costInfo.freight).multiply(BigDecimal(100)).toInt().toString()
        requesterWXPay.body = orderObj!!.orderInfo.orderNo
        requesterWXPay.onlineTransType = "2"
        requesterWXPay.ip = "192.168.0.1"
        requesterWXPay.userId = RespModule.loginUser.userID
        requesterWXPay.token = RespModule.loginUser.token
        requesterWXPay.async(this@SocialOrderDetailActivity, IRequester { res ->
            dismissLoadingDialog()
            // The loading dialog is closed before any branch, so every outcome clears it.
            if (res == null) {
                toast(getString(R.string.service_failed))
            } else if (res is RequesterWXPay.Response) {
                if (res.success) {
                    // The pay request is built from the server's prepay fields and sent to WeChat
                    // through the SDK. packageValue is the fixed value the SDK expects for app
                    // payments.
                    val api = WXAPIFactory.createWXAPI(this@SocialOrderDetailActivity, Constants.WX_APP_ID)
                    val req = PayReq()
                    req.appId = res.data.appid
                    req.partnerId = res.data.mch_id
                    req.prepayId = res.data.prepay_id
                    req.packageValue = "Sign=WXPay"
                    req.nonceStr = res.data.nonce_str
                    req.timeStamp = res.data.timestamp
                    req.sign = res.data.paySign
                    api.sendReq(req)
                    // The handler is published through RespModule after the pay request is
                    // sent, so anything reading payHandler afterwards reaches this
                    // screen's SocialOrderDetailHandler.
                    RespModule.payHandler = mHandler
                } else {
                    toast(res.msg)
                }
            }
        })
    }
}
