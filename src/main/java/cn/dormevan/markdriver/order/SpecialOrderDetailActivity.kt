/*
 * Shows one special order, fetched by the "order_id" extra of the launching intent: its pickup and
 * delivery addresses, its receipt photos, and a bar of action buttons chosen by the order's state.
 * onCreate binds three RecyclerViews to the activity's own lists, sets the status and contract
 * click handlers, then calls orderDetail, which hands the request to OrderDetailCallback with a
 * reference to this activity. setOption(status) rebuilds the button bar, and each button starts a
 * request (delete, cancel, permission check, payment) or opens another screen. orderObj is the
 * shared state most actions read, and many of them use !!, so they throw if the detail has not
 * been loaded yet.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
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
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_special_order_detail.*
import kotlinx.android.synthetic.main.dialog_payment_pwd.*
import kotlinx.android.synthetic.main.item_order_address.*

class SpecialOrderDetailActivity : BaseActivity() {
    // Null until the detail arrives. setOption branches 2, 3, 4..11 and 12, and most click
    // actions, dereference it with !!, so setOption must not run for those states before this is
    // set.
    var orderObj: RequesterOrderDetail.Data? = null
    // Pickup route entries, read by index in the fromRv binder. orderAgain copies each one into
    // the new order model.
    var fromAdsList = ArrayList<RequesterOrderDetail.RouteInfo>()
    var toAdsList = ArrayList<RequesterOrderDetail.RouteInfo>()
    // Receipt photo entries, shown in the three-column grid by HdImageBinder.
    var hdList = ArrayList<String>()

    // Set into RespModule.payHandler right after the WeChat pay request is sent in wxPay.
    val mHandler = SpecialOrderDetailHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_order_detail)

        setTitleText("订单详情")

        // Nested scrolling is switched off, so this list does not scroll on its own inside its
        // parent. Fixed size means item changes do not remeasure the RecyclerView.
        findViewById<RecyclerView>(R.id.fromRv).apply {
            layoutManager = LinearLayoutManager(this@SpecialOrderDetailActivity)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }.adapter = CommenAdapter(
            list = fromAdsList,
            createView = { group, _ -> this@SpecialOrderDetailActivity.inflateView(group, R.layout.item_order_address) },
            binder = { holder, i ->
                val ads = fromAdsList[i]
                if (holder != null) {
                    // The delete icon in the shared address row is hidden because addresses can't
                    // be edited on this screen.
                    holder.deleteIv.visibility = View.GONE
                    // The round icon shows the first character of the contact name. For the name
                    // "Wang Li" it shows "W". A null or empty name leaves it blank.
                    holder.fromIconTv.text = if (ads.linkName != null && ads.linkName.isNotEmpty()) ads.linkName.subSequence(0, 1) else ""
                    holder.fromNameTv.text = ads.linkName
                    holder.fromPhoneTv.text = ads.linkPhone
                    holder.fromAddressTv.text = ads.address ?: ""
                }
            })

        findViewById<RecyclerView>(R.id.toRv).apply {
            layoutManager = LinearLayoutManager(this@SpecialOrderDetailActivity)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }.adapter = CommenAdapter(
            list = toAdsList,
            createView = { group, _ -> this@SpecialOrderDetailActivity.inflateView(group, R.layout.item_order_address) },
            binder = { holder, i ->
                val ads = toAdsList[i]
                if (holder != null) {
                    // Same binding as the pickup list. Delivery rows reuse the same layout, so
                    // they use the same "from" view ids.
                    holder.deleteIv.visibility = View.GONE
                    holder.fromIconTv.text = if (ads.linkName != null && ads.linkName.isNotEmpty()) ads.linkName.subSequence(0, 1) else ""
                    holder.fromNameTv.text = ads.linkName
                    holder.fromPhoneTv.text = ads.linkPhone
                    holder.fromAddressTv.text = ads.address ?: ""
                }
            })

        findViewById<RecyclerView>(R.id.hdRv).apply {
            // Three photos per row, so five photos take two rows.
            layoutManager = GridLayoutManager(this@SpecialOrderDetailActivity, 3)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }.adapter = CommenAdapter(
            list = hdList,
            createView = { group, _ -> this@SpecialOrderDetailActivity.inflateView(group, R.layout.item_hd_photo) },
            binder = HdImageBinder(this@SpecialOrderDetailActivity))

        // The status history opens only after the detail has loaded.
        orderStatusFL.setOnClickListener {
            if (orderObj == null) return@setOnClickListener
            // States "0" and "13", the ones setOption gives delete and republish buttons, have no
            // status screen to open.
            orderObj?.let { if (it.orderInfo.transportOrderState == "0" || it.orderInfo.transportOrderState == "13") return@setOnClickListener }

            // The id and state are passed as the strings stored in orderInfo.
            startActivity(
                Intent(this@SpecialOrderDetailActivity, OrderStatusActivity::class.java).
                    putExtra("order_id", orderObj?.orderInfo?.id).putExtra("order_status", orderObj?.orderInfo?.transportOrderState))
        }

        contractNoTv.setOnClickListener {
            // A null contract path means the contract is not ready yet, and the user sees a toast
            // instead of the contract screen.
            if (orderObj?.orderInfo?.contractPath != null)
                startActivity(Intent(this@SpecialOrderDetailActivity, OrderContractActivity::class.java).putExtra("contract", orderObj?.orderInfo?.contractPath.toString()))
            else toast("合同生成中")
        }
        // First load. Reloads come later through onActivityResult and refreshData.
        orderDetail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any child screen returning RESULT_OK, such as the
        // evaluation started with 39169, triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            orderDetail()
        }
    }

    fun refreshData() {
        orderDetail()
    }

    // Builds a new request on each call, reading the order id from the intent again each time. The
    // loading dialog is shown before the async call starts.
    fun orderDetail() {
        val reqUser = RequesterOrderDetail().apply {
            order_id = intent.getStringExtra("order_id")
            token = RespModule.loginUser.token
        }
        showLoadingDialog()
        reqUser.async(this, OrderDetailCallback(reqUser, this@SpecialOrderDetailActivity))
    }

    // Only visibility is reset. Text, background, text colour and click listeners set by an
    // earlier setOption call stay on the views.
    private fun hideAllOption() {
        findViewById<FrameLayout>(R.id.optionLL).visibility = View.GONE
        findViewById<TextView>(R.id.option1Tv).visibility = View.GONE
        findViewById<TextView>(R.id.option2Tv).visibility = View.GONE
        findViewById<TextView>(R.id.option3Tv).visibility = View.GONE
        findViewById<TextView>(R.id.option4Tv).visibility = View.GONE
    }

    // Maps the numeric order state to the visible buttons, hiding everything first. A state
    // outside 0 to 13 leaves the whole bar hidden.
    fun setOption(status: Int) {
        hideAllOption()
        when (status) {
            // Closed states get delete and republish. Republishing goes through checkPermission
            // before orderAgain runs.
            0, 13 -> {
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option1Tv).run {
                    visibility = View.VISIBLE
                    text = "删除订单"
                    setOnClickListener(DeleteOrderClickListener(this@SpecialOrderDetailActivity))
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    visibility = View.VISIBLE
                    text = "重新发布"
                    setOnClickListener { checkPermission() }
                }
            }
            // State 1 offers only cancel, with no refund toast.
            1 -> {
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option1Tv).run {
                    visibility = View.VISIBLE
                    text = "取消订单"
                    setOnClickListener { showCancelDialog(false) }
                }
            }
            // State 2 always offers friend payment and pay. Cancel appears only when payMode is
            // "1".
            2 -> {
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.VISIBLE
                orderObj!!.run {
                    if (orderInfo.payMode == "1") {
                        findViewById<TextView>(R.id.option1Tv).run {
                            text = "取消订单"
                            visibility = View.VISIBLE
                            setOnClickListener { showCancelDialog(false) }
                        }
                    }
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "朋友代付"
                    visibility = View.VISIBLE
                    setOnClickListener { askFriendPay() }
                }
                findViewById<TextView>(R.id.option3Tv).run {
                    text = "付款"
                    visibility = View.VISIBLE
                    setBackgroundResource(R.drawable.bg_login_bt)
                    setTextColor(Color.WHITE)
                    setOnClickListener { payOrder() }
                }
            }
            // State 3 offers cancel and the top-up button. Cancel shows the refund toast only when
            // payMode is "1".
            3 -> {
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.VISIBLE
                //取消订单
                findViewById<TextView>(R.id.option1Tv).run {
                    text = "取消订单"
                    visibility = View.VISIBLE
                    setOnClickListener {
                        showCancelDialog(orderObj!!.orderInfo.payMode == "1")
                    }
                }
                //顶一顶
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "顶一顶"
                    visibility = View.VISIBLE
                    setOnClickListener(TopOrderClickListener(this@SpecialOrderDetailActivity))
                }
            }
            in 4..11 -> if (orderObj!!.orderInfo.payable == "1") {
                // States 4 to 11 show the bar only when payable is "1", with pay on option4Tv and
                // friend payment on option2Tv.
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.option4Tv).run {
                    visibility = View.VISIBLE
                    setOnClickListener { payOrder() }
                }
                findViewById<TextView>(R.id.option2Tv).run {
                    text = "朋友代付"
                    visibility = View.VISIBLE
                    setOnClickListener { askFriendPay() }
                }
            } else {
                // When payable is anything other than "1", the bar stays hidden for these states.
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.GONE
                findViewById<TextView>(R.id.option1Tv).run {
                    text = "申报异常"
                    visibility = View.GONE
                    setOnClickListener { reportException() }
                }
            }
            // State 12 always offers reorder. It shows the receipt button only when postReceipt is
            // "1", and the evaluate button only while is_appraise is 0.
            12 -> {
                findViewById<FrameLayout>(R.id.optionLL).visibility = View.VISIBLE
                if (orderObj!!.orderInfo.postReceipt == "1") {
                    //回单
                    findViewById<TextView>(R.id.option1Tv).run {
                        text = "查看回单"
                        visibility = View.VISIBLE
                        setOnClickListener { checkPostOrder() }
                    }
                }
                //评价订单
                if (orderObj!!.is_appraise == 0) {
                    findViewById<TextView>(R.id.option2Tv).run {
                        text = "评价订单"
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.bg_order_status_blue)
                        setTextColor(Color.WHITE)
                        setOnClickListener { evaluateOrder() }
                    }
                }
                //再来一单
                findViewById<TextView>(R.id.option3Tv).run {
                    text = "再来一单"
                    visibility = View.VISIBLE
                    setOnClickListener { checkPermission() }
                }
            }
        }
    }

    // isToast is passed through unchanged and decides whether a successful cancel shows the refund
    // toast.
    private fun showCancelDialog(isToast: Boolean) {
        showRemindDialog(R.layout.dialog_cancel, "取消订单", "您确定取消该订单吗?", null, object : BaseDialog.CustomListener {
            override fun click() {
                cancelOrder(isToast)
            }
        })
    }

    // On success the activity returns RESULT_OK and finishes, so the caller can refresh its list.
    // A null result means the service call failed. Unlike orderDetail, no loading dialog is shown.
    fun deleteOrder() {
        val reqUser = RequesterDeleteOrder().apply {
            token = RespModule.loginUser.token
            order_id = intent.getStringExtra("order_id")
        }
        reqUser.async(this, object : IRequester {
            override fun callback(result: Any?) {
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequesterDeleteOrder.Response) {
                    if (result.success) {
                        toast("删除成功")
                        setResult(RESULT_OK)
                        finish()
                    } else
                        toast(result.msg)
                }
            }
        })
    }

    // On success the screen is updated locally rather than refetched. The buttons switch to the
    // state-0 set, the state label takes statusList[0], and the cached state becomes "0".
    private fun cancelOrder(isToast: Boolean) {
        val reqUser = RequesterCancelOrder().apply {
            token = RespModule.loginUser.token
            order_id = intent.getStringExtra("order_id")
        }
        reqUser.async(this, object : IRequester {
            override fun callback(result: Any?) {
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequesterCancelOrder.Response) {
                    if (result.success) {
                        if (isToast)
                            toast(getString(R.string.toast_refund))
                        setResult(RESULT_OK)
                        setOption(0)
                        findViewById<TextView>(R.id.orderStateTv).text = RespModule.statusList[0]
                        // With the state now "0", the status-row click handler ignores taps,
                        // matching a fresh load of a cancelled order.
                        orderObj?.let { orderObj?.orderInfo?.transportOrderState = "0" }
                    } else
                        toast(result.msg)
                }
            }
        })
    }

    // Used by both republish and reorder. orderAgain runs only after the server reports success
    // with neither flag set.
    private fun checkPermission() {
        val reqUser = RequesterReleasePermission().apply {
            token = RespModule.loginUser.token
        }
        showLoadingDialog()
        reqUser.async(this, object : IRequester {
            override fun callback(result: Any?) {
                dismissLoadingDialog()
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequesterReleasePermission.Response) {
                    if (result.success) {
                        // Outstanding debt is checked before the open cash-on-delivery count. Only
                        // when both flags are clear does orderAgain run. A response with success
                        // false shows its message.
                        if (result.data.order_debt == 1) {
                            toast("您有尚未结清账款的订单,请先结清账款!")
                            // Flag 1 is passed to the order list so it can show the unpaid orders.
                            startActivity(Intent(this@SpecialOrderDetailActivity, OrderActivity::class.java).putExtra("flag", 1))
                        } else if (result.data.order_num_over == 1) {
                            toast("您未完成的到付单已经超过10单,暂不能下单")
                        } else {
                            orderAgain()
                        }
                    } else toast(result.msg)
                }
            }
        })
    }

    // Copies the loaded order into an OrderModel for the release screen, then finishes this
    // activity. Every field here depends on orderObj and the two route lists being loaded.
    private fun orderAgain() {
        val model = OrderModel()
        // Each lookup keeps the last matching index. If no entry matches, the index keeps
        // OrderModel's default.
        RespModule.hwList.forEachIndexed { index, t -> if (t.dataCode == orderObj?.orderInfo?.goodsCategory) model.hwIndex = index }
        RespModule.wqList.forEachIndexed { index, t -> if (t.dataCode == orderObj?.orderInfo?.temperatureRequirement) model.wqIndex = index }
        RespModule.cx2List.forEachIndexed { index, t -> if (t.id == orderObj?.orderInfo?.freightCarSize) model.cxIndex = index }
        // postReceipt is parsed as an integer, so "1" gives hdIndex 1. A non-numeric value throws
        // NumberFormatException.
        model.hdIndex = orderObj!!.orderInfo.postReceipt.toInt()
        // payMode "1" maps to fkIndex 0, and any other value maps to 1.
        model.fkIndex = if (orderObj!!.orderInfo.payMode == "1") 0 else 1
        model.hwValue = ""
        // A missing weight or volume becomes "0".
        model.weight = orderObj?.orderInfo?.goodsWeight ?: "0"
        model.volumn = orderObj?.orderInfo?.goodsVolumn ?: "0"
        // Used only as the outer instance needed to construct its inner List address objects.
        val addressList = RequesterAddressList()
        // The receipt address is copied only when a receipt is required.
        if (model.hdIndex == 1) {
            val ads = addressList.List().apply {
                id = orderObj!!.orderInfo.postReceiptAddressId
                linkName = orderObj!!.receiptAddress.linkName
                linkPhone = orderObj!!.receiptAddress.linkPhone
                province = orderObj!!.receiptAddress.province
                city = orderObj!!.receiptAddress.city
                district = orderObj!!.receiptAddress.district
                street = orderObj!!.receiptAddress.street
                address = orderObj!!.receiptAddress.address
                longitude = orderObj!!.receiptAddress.longitude
                latitude = orderObj!!.receiptAddress.latitude
            }
            model.eAds = ads
        }
        // Each route entry's addressId becomes the new address id, and list order is kept.
        for (data in fromAdsList) {
            val ads = addressList.List().apply {
                id = data.addressId
                linkName = data.linkName
                linkPhone = data.linkPhone
                province = data.province
                city = data.city
                district = data.district
                street = data.street
                address = data.address
                longitude = data.longitude
                latitude = data.latitude
            }
            model.fAdsList.add(ads)
        }
        for (data in toAdsList) {
            val ads = addressList.List().apply {
                id = data.addressId
                linkName = data.linkName
                linkPhone = data.linkPhone
                province = data.province
                city = data.city
                district = data.district
                street = data.street
                address = data.address
                longitude = data.longitude
                latitude = data.latitude
            }
            model.tAdsList.add(ads)
        }
        val intent = Intent(this@SpecialOrderDetailActivity, ReleaseSpecialOrderActivity::class.java).putExtra("data", model)
        startActivity(intent)
        // Finishing removes this detail screen from the back stack, so back from the release
        // screen does not return here.
        finish()
    }

    // The result comes back through onActivityResult, where RESULT_OK reloads the detail and can
    // hide the evaluate button.
    private fun evaluateOrder() {
        startActivityForResult(Intent(this@SpecialOrderDetailActivity, OrderEvaluateActivity::class.java)
            .putExtra("order_id", orderObj!!.orderInfo.id)
            .putExtra(ARG_DRIVER_ID, orderObj!!.driverInfo.id), 39169)
    }

    // No order data is passed to the exception screen.
    private fun reportException() {
        startActivity(Intent(this@SpecialOrderDetailActivity, ReportExceptionActivity::class.java))
    }

    private fun checkPostOrder() {
        // A null express number shows an error toast instead of opening the tracking screen.
        if (orderObj!!.orderInfo.postReceiptExpressNumber != null)
            startActivity(
                Intent(this@SpecialOrderDetailActivity, OrderPostActivity::class.java).putExtra("post_no",
                    orderObj!!.orderInfo.postReceiptExpressNumber))
        else
            toast("快递单号有误!请检查数据信息.")
    }

    // Does nothing until the detail has loaded. The dialog gets the extra argument 1, and
    // FriendPayCheckListener handles the user's choice.
    private fun askFriendPay() {
        orderObj?.run {
            val dialog = PaymentDialog(this@SpecialOrderDetailActivity, 1)
            dialog.setListener(FriendPayCheckListener(this@SpecialOrderDetailActivity))
            dialog.show()
        }
    }

    // Unlike askFriendPay there is no null check here. PayCheckListener receives the choice made
    // in the dialog.
    private fun payOrder() {
        val dialog = PaymentDialog(this@SpecialOrderDetailActivity)
        dialog.setListener(PayCheckListener(this@SpecialOrderDetailActivity))
        dialog.show()
    }

    // When the user has a payment password, a non-cancelable password dialog shows the due amount.
    // The finished entry goes to PasswordCompleteListener, together with the dialog. Without a
    // password, the user is sent to set one first.
    fun yuEPay() {
        if (RespModule.loginUser.hasPayPwd) {
            val dialog = BaseDialog(this@SpecialOrderDetailActivity)
            dialog.setContentView(R.layout.dialog_payment_pwd)
            dialog.show()
            dialog.setTitleText("请输入支付密码")
            dialog.setCanceledOnTouchOutside(false)
            // The due amount is formatted with formatPrice and prefixed with ¥.
            dialog.dialogView?.valueTv?.run { text = "¥${this@SpecialOrderDetailActivity.formatPrice(orderObj!!.costInfo.due)}" }
            dialog.dialogView?.pwdLayout?.run {
                val view = PasswordView(this@SpecialOrderDetailActivity)
                view.setListener(PasswordCompleteListener(this@SpecialOrderDetailActivity, dialog))
                this.addView(view.view)
            }
        } else {
            toast("您还没有设置支付密码,请先设置支付密码")
            startActivity(Intent(this@SpecialOrderDetailActivity, SetPayPwdActivity::class.java))
        }
    }

    // Does nothing if the detail has not loaded. AliPayCallback receives the server response and a
    // reference to this activity.
    fun aliPay() {
        orderObj?.run {
            showLoadingDialog()
            val req = RequesterOrderPay().apply {
                transportOrderId = intent.getStringExtra("order_id")
                // The due amount is sent as the string stored in costInfo, not converted to cents
                // as in wxPay.
                amount = costInfo.due
                payOther = "0"
                body = orderInfo.orderNo
                onlineTransType = "2"
                timeout = "5"
                // Overwrites the intent id set above, so the request carries the loaded order's
                // own id.
                transportOrderId = orderInfo.id
                subject = orderInfo.orderNo
                userId = RespModule.loginUser.userID
            }
            req.async(this@SpecialOrderDetailActivity, AliPayCallback(this@SpecialOrderDetailActivity))
        }
    }

    // Asks the server to create a WeChat prepay order, then passes the returned fields to the
    // WeChat app through the SDK.
    fun wxPay() {
        showLoadingDialog()
        val req = RequesterWXPay().apply {
            transportOrderId = intent.getStringExtra("order_id")
            // The amount goes to the WeChat request in whole cents: a due of 12.50 becomes 1250.
            // toInt drops any fraction below one cent, so 12.345 becomes 1234.
            price = BigDecimal(orderObj!!.costInfo.due).multiply(BigDecimal(100)).toInt().toString()
            body = orderObj!!.orderInfo.orderNo
            onlineTransType = "2"
            ip = "192.168.0.1"
            userId = RespModule.loginUser.userID
            token = RespModule.loginUser.token
        }
        // The loading dialog is dismissed before the result is checked, so it closes on both
        // failure and success.
        req.async(this, object : IRequester {
            override fun callback(result: Any?) {
                dismissLoadingDialog()
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequesterWXPay.Response) {
                    if (result.success) {
                        // The SDK client is created with the app id from Constants. The signed
                        // fields all come from the server response, and packageValue uses the
                        // fixed value the WeChat SDK expects for app payments.
                        val msgApi = WXAPIFactory.createWXAPI(this@SpecialOrderDetailActivity, Constants.WX_APP_ID)
                        val param = PayReq()
                        param.appId = result.data.appid
                        param.partnerId = result.data.mch_id
                        param.prepayId = result.data.prepay_id
                        param.packageValue = "Sign=WXPay"
                        param.nonceStr = result.data.nonce_str
                        param.timeStamp = result.data.timestamp
                        param.sign = result.data.paySign
                        msgApi.sendReq(param)
                        // The handler is stored only after sendReq succeeds in being called, where
                        // code outside this activity can reach it.
                        RespModule.payHandler = mHandler
                    } else
                        toast(result.msg)
                }
            }
        })
    }
}
