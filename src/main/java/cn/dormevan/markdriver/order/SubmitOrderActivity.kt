/*
 * Loads one order by the "order_id" intent extra, fills the confirmation page with its pickup and
 * drop-off addresses, goods, receipt and cost fields, and then charges the amount due by account
 * balance, Alipay or WeChat Pay. The detail callback stores the order in orderObj, which the
 * confirm button and all three payment methods read, so nothing can be paid before that request
 * succeeds. The payment dialog's listener stores the chosen index, and the confirm dialog's button
 * uses it to pick the payment method. A successful payment ends with a message to mHandler, which
 * opens PayResultActivity with the price, method label and order id and finishes this screen.
 */
package cn.dormevan.markdriver.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.settings.SetPayPwdActivity
import cn.dormevan.markdriver.pay.PayResult
import cn.dormevan.markdriver.service.RequesterBalancePay
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.service.RequesterOrderPay
import cn.dormevan.markdriver.service.RequesterWXPay
import cn.dormevan.markdriver.view.OrderPriceDialog
import cn.dormevan.markdriver.view.PasswordView
import cn.dormevan.markdriver.view.PaymentDialog
import com.alipay.sdk.app.PayTask
import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_order_submit.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Confirmation screen that also runs the payment. It uses the activity's loading dialog, toast and
 * title helpers.
 */
class SubmitOrderActivity:BaseActivity(){

    /**
     * Null until orderDetail gets a successful response, and stays null if that request fails.
     */
    var orderObj: RequesterOrderDetail.Data? = null
    /**
     * 0, 1 and 2 select balance, Alipay and WeChat in the confirm dialog. The default 0 goes with
     * the balance icon and label below.
     */
    var paymentIndex = 0
    /**
     * Backing lists for the two adapters. They are cleared and refilled in place, never replaced,
     * because each adapter keeps the instance it was built with.
     */
    var fromAdsList = ArrayList<RequesterOrderDetail.RouteInfo>()
    var toAdsList = ArrayList<RequesterOrderDetail.RouteInfo>()

    var paymentIcon = R.mipmap.ico_zhyue
    var payStr = "余额支付"

    /**
     * Built during field initialisation on the main thread, so its messages are handled there.
     * That lets the Alipay worker thread and the WeChat path post results that then touch views
     * and start activities.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Constants.SDK_PAY_ALI_FLAG -> {
                    // payV2 returns its result as a map of strings, which the Alipay thread posts
                    // here as msg.obj.
                    val resultInfo = msg.obj as Map<String, String>
                    val result = PayResult(resultInfo)
                    val resultStatus = result.resultStatus
                    // Only this exact status string leads to the result screen. Any other value,
                    // including null, shows the failure toast and keeps the user here.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功")
                        val resultIntent = Intent(this@SubmitOrderActivity, PayResultActivity::class.java)
                        resultIntent.putExtra("price", orderObj!!.costInfo.due)
                        resultIntent.putExtra("model", "支付宝")
                        resultIntent.putExtra("to_detail", true)
                        resultIntent.putExtra("order_id", orderObj!!.orderInfo.id)
                        startActivity(resultIntent)
                        finish()
                    } else {
                        toast("支付失败!")
                    }
                }
                Constants.SDK_PAY_WX_FLAG -> {
                    // getInt returns 0 when "pay_code" is missing, so only an explicit 1 counts as
                    // success.
                    if (msg.data.getInt("pay_code") == 1) {
                        toast("支付成功")
                        val resultIntent = Intent(this@SubmitOrderActivity, PayResultActivity::class.java)
                        resultIntent.putExtra("price", orderObj!!.costInfo.due)
                        resultIntent.putExtra("model", "微信支付")
                        resultIntent.putExtra("to_detail", true)
                        resultIntent.putExtra("order_id", orderObj!!.orderInfo.id)
                        startActivity(resultIntent)
                        finish()
                    } else {
                        toast("支付失败!")
                    }
                }
                // No status is checked here, because yuEPay sends this flag only after the server
                // reports success.
                Constants.SDK_PAY_YE_FLAG -> {
                    toast("支付成功")
                    val resultIntent = Intent(this@SubmitOrderActivity, PayResultActivity::class.java)
                    resultIntent.putExtra("price", orderObj!!.costInfo.due)
                    resultIntent.putExtra("model", "账户余额")
                    resultIntent.putExtra("to_detail", true)
                    resultIntent.putExtra("order_id", orderObj!!.orderInfo.id)
                    startActivity(resultIntent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are reached through the synthetic layout properties, so setContentView must run
        // before any of them is used.
        setContentView(R.layout.activity_order_submit)
        setTitleText("确认订单")
        fromRv.layoutManager = LinearLayoutManager(this)
        fromRv.setHasFixedSize(true)
        // The list does not scroll by itself, so scroll gestures pass to the parent.
        fromRv.isNestedScrollingEnabled = false
        // Pickup stops. Rows are bound from fromAdsList by position, so the list must change only
        // together with notifyDataSetChanged.
        fromRv.adapter =
            CommenAdapter<RequesterOrderDetail.RouteInfo>(
                fromAdsList,
                createView = { parent, _ ->
                    inflateView(parent, R.layout.item_order_address)
                },
                binder = { holder, i ->
                    val ads = fromAdsList[i]
                    holder?.containerView?.let {
                        // Rows here are read-only, so the delete control from the shared row
                        // layout is hidden.
                        it.findViewById<ImageView>(R.id.deleteIv).visibility = View.GONE
                        val fromIconTv = it.findViewById<TextView>(R.id.fromIconTv)
                        // The badge shows the contact name's first character, so "Li" gives "L". A
                        // null or empty name gives an empty badge instead of failing.
                        fromIconTv.text = ads.linkName?.let {
                            if (it.isNotEmpty()) {
                                it.subSequence(0, 1)
                            } else {
                                ""
                            }
                        } ?: ""

                        val fromNameTv = it.findViewById<TextView>(R.id.fromNameTv)
                        fromNameTv.text = ads.linkName
                        val fromPhoneTv = it.findViewById<TextView>(R.id.fromPhoneTv)
                        fromPhoneTv.text = ads.linkPhone
                        val fromAddressTv = it.findViewById<TextView>(R.id.fromAddressTv)
                        // A null address becomes an empty string, so a recycled row never keeps
                        // the previous row's text.
                        fromAddressTv.text = ads.address ?: ""
                    }
                }
            )
        toRv.layoutManager = LinearLayoutManager(this)
        toRv.setHasFixedSize(true)
        toRv.isNestedScrollingEnabled = false
        // Drop-off stops. The binding is the same as for pickup rows, but reads toAdsList.
        toRv.adapter =
            CommenAdapter<RequesterOrderDetail.RouteInfo>(
                toAdsList,
                createView = { parent, _ ->
                    inflateView(parent, R.layout.item_order_address)
                },
                binder = { holder, i ->
                    val ads = toAdsList[i]
                    holder?.containerView?.let {
                        it.findViewById<ImageView>(R.id.deleteIv).visibility = View.GONE
                        val fromIconTv = it.findViewById<TextView>(R.id.fromIconTv)
                        fromIconTv.text = ads.linkName?.let {
                            if (it.isNotEmpty()) {
                                it.subSequence(0, 1)
                            } else {
                                ""
                            }
                        } ?: ""
                        val fromNameTv = it.findViewById<TextView>(R.id.fromNameTv)
                        fromNameTv.text = ads.linkName
                        val fromPhoneTv = it.findViewById<TextView>(R.id.fromPhoneTv)
                        fromPhoneTv.text = ads.linkPhone
                        val fromAddressTv = it.findViewById<TextView>(R.id.fromAddressTv)
                        fromAddressTv.text = ads.address ?: ""
                    }

                }
            )


        paymentModelFl.setOnClickListener {
            // A new dialog is built on each tap. The choice is stored only when the dialog reports
            // it, so dismissing the dialog keeps the previous method.
            val dialog = PaymentDialog(this)
            dialog.setListener(
                object : PaymentDialog.OnPaymentCheckListener {
                    override fun payChecked(index: Int, payStr: String, icon: Int) {
                        zffsTv.text = payStr
                        paymentIndex = index
                        paymentIcon = icon
                        // The qualified name is needed because the callback's parameter hides the
                        // field.
                        this@SubmitOrderActivity.payStr = payStr
                    }
                }
            )
            dialog.show()
        }

        confirmTv.setOnClickListener {
            // Until the order detail has loaded (or after it failed) there is nothing to confirm.
            if (orderObj == null) return@setOnClickListener
            // Shows the price breakdown before the charge. Payment starts only from the dialog's
            // own button.
            val dialog = OrderPriceDialog(this)
            dialog.show()

            // A local copy lets the first !! smart-cast every later use to non-null.
            val orderObj = orderObj

            val orderNo = orderObj!!.orderInfo.orderNo
            val due = orderObj.costInfo.due


            val isPaid = orderObj.is_paid
            val jcyf = orderObj.costInfo.freight
            val hdfy = orderObj.costInfo.post_price
            val dffy = orderObj.costInfo.service_cost
            val totalPrice = orderObj.costInfo.cost

            // Only supply costs with is_paid equal to 0 are listed. A null supply_list gives an
            // empty list.
            val supplyCostList = ArrayList<RequesterOrderDetail.TSupplyCost>()
            orderObj.costInfo.supply_list?.let {
                supplyCostList.addAll(
                    (
                            it.filter {
                                s->
                                s.is_paid == 0
                            }
                            )
                )
            }

            // paymentIndex is passed as it is when the dialog opens. The click handler reads the
            // field again when the button is pressed.
            dialog.initPriceList(
                orderID = orderNo,
                payType = paymentIndex,
                due = due,
                isOrderPay = isPaid,
                yf = jcyf,
                pf = hdfy,
                fw = dffy,
                al = totalPrice,
                list = supplyCostList,
                click = View.OnClickListener {
                    dialog.dismiss()
                    // Indexes other than 0, 1 and 2 close the dialog without starting a payment.
                    when(paymentIndex){
                        0->yuEPay()
                        1->aliPay()
                        2->wxPay()
                    }
                }
            )

        }

        orderDetail()

    }


    internal fun yuEPay(){
        // Balance payment needs a pay password. Without one, the user only gets a toast and is
        // sent to set a password, and no request is made.
        if(RespModule.loginUser.hasPayPwd){
            var dialog = BaseDialog(this)
            dialog.setContentView(R.layout.dialog_payment_pwd)
            dialog.show()
            dialog.setTitleText("请输入支付密码")
            // The password dialog can't be dismissed by a stray touch while a charge may be in
            // flight.
            dialog.setCanceledOnTouchOutside (false)

            dialog.dialogView?.let {
                // Shows the same formatted due amount that is charged and later passed to the
                // result screen.
                val valueTv = it.containerView?.findViewById<TextView>(R.id.valueTv)
                valueTv?.apply {
                    text =
                        "¥${this@SubmitOrderActivity.formatPrice(orderObj!!.costInfo.due)}"
                }
            }

            dialog.dialogView?.let {
                val pwdLayout = it.containerView?.findViewById<FrameLayout>(R.id.pwdLayout)
                pwdLayout?.let { layout ->
                    val pwv = PasswordView(this)
                    pwv.setListener(object : PasswordView.OnPaymentPwdCompleteListener{
                        override fun onPay(pwd: String) {
                            //开始支付
                            val pay = RequesterBalancePay()
                            pay.user_id = RespModule.loginUser.userID
                            pay.token = RespModule.loginUser.token
                            // The charge is costInfo.due, the price the result screen shows.
                            pay.pay_amount = orderObj!!.costInfo.due
                            pay.account_password = pwd
                            pay.order_id= orderObj!!.orderInfo.id

                            // A null response means the request itself failed. On a failed
                            // response the message is shown and the password dialog stays open.
                            // Only success closes it and posts the balance flag.
                            pay.async(this@SubmitOrderActivity,object : IRequester {
                                override fun callback(ar: Any?) {
                                    if(ar==null){
                                        toast(getString(R.string.service_failed))
                                    }else{
                                        if(ar is RequesterBalancePay.Response){
                                            if(ar.success){
                                                dialog.dismiss()
                                                mHandler.sendEmptyMessage(Constants.SDK_PAY_YE_FLAG)
                                            }else{
                                                toast(ar.msg)
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    })
                    layout.addView(pwv.view)
                }
            }
        }else{
           toast("您还没有设置支付密码,请先设置支付密码")
            startActivity(
                Intent(
                    this,
                    SetPayPwdActivity::class.java
                )
            )
        }
    }

    internal fun aliPay(){
        // Nothing happens until the order detail has loaded.
        orderObj?.let { order ->
            showLoadingDialog()
            val pay = RequesterOrderPay()
            pay.transportOrderId = intent.getStringExtra("order_id")
            pay.amount = order.costInfo.due
            // Fixed request fields sent as they are.
            pay.payOther="0"
            pay.body = order.orderInfo.orderNo
            pay.onlineTransType = "2"
            pay.timeout = "5"
            // This later assignment overwrites the intent extra set above, so the order's own id
            // is sent.
            pay.transportOrderId = order.orderInfo.id
            pay.subject = order.orderInfo.orderNo
            pay.userId = RespModule.loginUser.userID

            pay.async(this, object : IRequester {
                override fun callback(ar: Any?) {
                    dismissLoadingDialog()
                    if (ar == null) {
                        toast(getString(R.string.service_failed))
                    } else {
                        if (ar is RequesterOrderPay.Response) {
                            if (ar.success) {
                                // payV2 blocks while the Alipay flow runs, so it is called on a
                                // new thread. The result goes back to the main thread through
                                // mHandler.
                                val payRunnable = Runnable {
                                    val alipay = PayTask(this@SubmitOrderActivity)
                                    val result = alipay.payV2(ar.data, true)
                                    val msg = Message()
                                    msg.what = Constants.SDK_PAY_ALI_FLAG
                                    msg.obj = result
                                    mHandler.sendMessage(msg)
                                }

                                val payThread = Thread(payRunnable)
                                payThread.start()
                            } else toast(ar.msg)
                        }
                    }
                }
            })
        }
    }

    internal fun wxPay(){

            // The loading dialog is dismissed in the callback, whatever the outcome.
            showLoadingDialog()
            val pay = RequesterWXPay()
            pay.transportOrderId = intent.getStringExtra("order_id")
            // Converts the due amount from yuan to whole fen: "12.34" becomes 1234 and then
            // "1234". toInt drops any further fraction, so "12.345" gives 1234. A non-numeric due
            // makes BigDecimal throw.
            pay.price = BigDecimal(orderObj!!.costInfo.due).multiply(BigDecimal(100)).toInt().toString()
            pay.body = orderObj!!.orderInfo.orderNo
            pay.onlineTransType = "2"
            pay.ip = "192.168.0.1"
            pay.userId = RespModule.loginUser.userID
            pay.token = RespModule.loginUser.token

        pay.async(this,object : IRequester{
            override fun callback(ar: Any?) {
                dismissLoadingDialog()
                if(ar==null){
                    toast(getString(R.string.service_failed))
                }else if(ar is RequesterWXPay.Response){
                    if(ar.success){
                        // The server response supplies the prepay id, nonce, timestamp and
                        // signature. The client only fills them into the PayReq and uses the fixed
                        // package value the WeChat SDK expects.
                        val api = WXAPIFactory.createWXAPI(
                            this@SubmitOrderActivity,
                            Constants
                                .WX_APP_ID
                        )

                        val wxpayReq =
                            PayReq()
                        wxpayReq.appId =
                            ar.data.appid
                        wxpayReq.partnerId = ar.data.mch_id
                        wxpayReq.prepayId =
                            ar.data.prepay_id
                        wxpayReq.packageValue =
                            "Sign=WXPay"
                        wxpayReq.nonceStr =
                            ar.data.nonce_str
                        wxpayReq.timeStamp =
                            ar.data.timestamp
                        wxpayReq.sign =
                            ar.data.paySign
                        // sendReq just hands the request to WeChat. The result comes back later,
                        // outside this callback.
                        api.sendReq(wxpayReq)

                        // Publishing mHandler through RespModule lets whatever holds payHandler
                        // post SDK_PAY_WX_FLAG with a "pay_code" back to this screen.
                        RespModule.payHandler = mHandler
                    }else{
                        toast(ar.msg)
                    }
                }
            }
        })

    }

    /**
     * Fetches the order named by the intent's "order_id" with the user's token and fills every
     * detail view.
     */
    private fun orderDetail() {
        showLoadingDialog()
        val orderDetail = RequesterOrderDetail()
        orderDetail.order_id = intent.getStringExtra("order_id")
        orderDetail.token = RespModule.loginUser.token
        orderDetail.async(this, object : IRequester {
            @SuppressLint("SetTextI18n", "SimpleDateFormat")
            override fun callback(ar: Any?) {
                dismissLoadingDialog()
                if (ar == null) {
                    toast(getString(R.string.service_failed))
                } else {
                    if (ar is RequesterOrderDetail.Response) {
                        if (ar.success) {
                            // Stored first, so the confirm and pay paths can work even if a later
                            // line in this callback throws.
                            orderObj = ar.data
                            orderNoTv.text = ar.data.orderInfo.orderNo ?: ""
                            // The state code is used as an index into statusList. A non-numeric
                            // code, or one past the list's end, throws here.
                            orderStateTv.text = RespModule
                                .statusList[ar.data.orderInfo.transportOrderState.toInt()]
                            fromAdsList.clear()
                            // Type "1" routes are pickups and type "2" routes are drop-offs, each
                            // sorted by orderno. The two filters split one routesInfo list.
                            fromAdsList.addAll(
                                ar.data
                                    .routesInfo
                                    .filter{
                                        it.routeType == "1"
                                    }
                                    .sortedBy {
                                        it.orderno
                                    }
                            )
                            fromRv.adapter.notifyDataSetChanged()
                            toAdsList.clear()
                            toAdsList.addAll(
                                ar.data
                                    .routesInfo
                                    .filter {
                                        it.routeType == "2"
                                    }
                                    .sortedBy {
                                        it.orderno
                                    }
                            )
                            toRv.adapter.notifyDataSetChanged()
                            distanceTv.text = ar.data.orderInfo.distance ?: ""
                            // Category and temperature codes are looked up by dataCode. With no
                            // match the view text becomes null and shows empty.
                            hwplTv.text = RespModule.hwList.firstOrNull { it.dataCode == ar.data.orderInfo.goodsCategory }?.dataName
                            wqyqTv.text = RespModule.wqList.firstOrNull { it.dataCode == ar.data.orderInfo.temperatureRequirement  }?.dataName
                            // With no matching vehicle size, cllxTv keeps its layout text.
                            RespModule.cx2List.firstOrNull { it.id == ar.data.orderInfo.freightCarSize }?.let {
                                cllxTv.text = it.freightCarSize + "米" + " " + "可装" + it.freightCarLoadArea + "吨" + it.freightCarVolume + "方"
                            }
                            // A goodsType of "1" is shown as bulky goods. Any other value, null
                            // included, is shown as heavy goods.
                            densityTv.text = if (ar.data.orderInfo.goodsType == "1") "泡货" else "重货"
                            hwgmTv.text = ar.data.orderInfo.goodsWeight + "吨" + ar.data.orderInfo.goodsVolumn + "方"
                            val time = ar.data.orderInfo.arrivalTime
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                            // arrivalTime is read as epoch milliseconds and formatted in the
                            // device's default time zone. A non-numeric value throws.
                            val date = format.format(Date(time.toLong()))
                            dcsjTv.text = date ?: ""
                            val goodsValue = ar.data.orderInfo.goodsValue
                            // The insurance row is hidden for null, empty or zero values, so
                            // "0.00" hides it too. Any other non-numeric value throws in toFloat.
                            if (goodsValue.isNullOrEmpty() || goodsValue.toFloat() == 0f) {
                                protectLL.visibility = View.GONE
                            } else {
                                protectLL.visibility = View.VISIBLE
                            }
                            hwbjTv.text = goodsValue?:"0"
                            // A payMode of "1" is pay-on-dispatch and hides the service row. Every
                            // other value is shown as cash on delivery with the row visible.
                            if (ar.data.orderInfo.payMode == "1") {
                                serviceLL.visibility = View.GONE
                                fkfsTv.text = "发车付款"
                            } else {
                                serviceLL.visibility = View.VISIBLE
                                fkfsTv.text = "货到付款"
                            }
                            // Only "0" hides the receipt section. Any other value shows it and
                            // needs receiptAddress to be present.
                            if (ar.data.orderInfo.postReceipt == "0") {
                                yjhdTv.text = "否"
                                hdFL.visibility = View.GONE
                                emailLL.visibility = View.GONE
                            } else {
                                emailLL.visibility = View.VISIBLE
                                hdFL.visibility = View.VISIBLE
                                yjhdTv.text = "是"
                                hdNameTv.text = "联系人: ${ar.data.receiptAddress.linkName}"
                                hdPhoneTv.text = "联系电话: ${ar.data.receiptAddress.linkPhone}"
                                // If province equals city, the province is skipped so the name
                                // isn't shown twice: province "A" with city "A" gives "A" plus the
                                // district. A null houseNumber adds nothing.
                                if (ar.data.receiptAddress.province == ar.data.receiptAddress.city) {
                                    hdAddressTv.text =
                                        "邮寄地址: ${
                                        ar.data.receiptAddress.city +
                                                ar.data.receiptAddress.district +
                                                ar.data.receiptAddress.street +
                                                ar.data.receiptAddress.address +
                                                (ar.data.receiptAddress.houseNumber ?: "")}"
                                } else {
                                    hdAddressTv.text =
                                        "邮寄地址: ${
                                        ar.data.receiptAddress.province +
                                                ar.data.receiptAddress.city +
                                                ar.data.receiptAddress.district +
                                                ar.data.receiptAddress.street +
                                                ar.data.receiptAddress.address +
                                                (ar.data.receiptAddress.houseNumber ?: "")}"
                                }
                            }
                            // Null cost fields fall back to "0" before formatting, except freight,
                            // which is passed as it is.
                            totalPriceTv.text = orderDetail.formatPrice(ar.data.costInfo.cost ?:"0")
                            jcyfTv.text = orderDetail.formatPrice(ar.data.costInfo.freight)
                            hdfyTv.text = orderDetail.formatPrice(ar.data.costInfo.post_price ?:"0")
                            hwbfTv.text = orderDetail.formatPrice(ar.data.costInfo.insurance?:"0")
                            dffyTV.text = orderDetail.formatPrice(ar.data.costInfo.service_cost?:"0")
                        } else {
                            toast(ar.msg)
                        }
                    }
                }
            }
        })

    }
}
