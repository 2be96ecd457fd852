/*
 * Takes a top-up amount and a payment channel, confirms both in a dialog, then pays through either
 * the Alipay or WeChat SDK. Row clicks in the payment list set index, payStr and icon. The confirm
 * dialog and the payment dispatch read these fields. The Alipay path gets an order string from the
 * server, runs PayTask on a worker thread and posts the result to mHandler. The WeChat path gets
 * prepay fields, sends a PayReq and stores mHandler in RespModule.payHandler. Success on either
 * path opens RechargeResultActivity, sets RESULT_OK and finishes.
 */
package cn.dormevan.markdriver.mine.wallet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.pay.PayResult
import cn.dormevan.markdriver.service.RequesterOrderPay
import cn.dormevan.markdriver.service.RequesterWXPay

import com.alipay.sdk.app.PayTask
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.math.BigDecimal

class RechargeActivity : BaseActivity() {

    /**
     * Position of the chosen payment row, or -1 while none is chosen. The recharge button refuses
     * to continue at -1. Value 0 leads to aliPay and 1 to wxPay.
     */
    private var index = -1
    /**
     * Name of the chosen channel, copied from the clicked row. The confirm dialog shows it, and
     * the result screen receives it as "model".
     */
    private  var  payStr:String = ""
    /**
     * Icon resource of the chosen row, shown in the confirm dialog. It stays -1 only until a row
     * is clicked, and the dialog cannot open before that.
     */
    private  var  icon = -1
    private var paymentList = ArrayList<Payment>()

    // Created on first use (onCreate): a property initializer runs before the Activity has its context.
    val wxAPI: IWXAPI by lazy { WXAPIFactory.createWXAPI(this,Constants.WX_APP_ID) }


    /**
     * One payment-list row: an image resource id and the label shown beside it.
     */
    class Payment(var icon:Int, var name:String)


    /**
     * Built with the no-argument constructor while the Activity is being created, so messages are
     * handled on the main thread. This lets the worker thread's Alipay result safely open an
     * Activity and read the EditText here.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object :Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                Constants.SDK_PAY_ALI_FLAG ->{
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    // Only the status string "9000" leads to the result screen. Any other status,
                    // or a missing one, shows the failure toast and keeps the Activity open.
                    if(TextUtils.equals(payResult.getResultStatus(), "9000")){
                        startActivity(Intent(this@RechargeActivity,RechargeResultActivity::class.java).apply {
                            // The price comes from the EditText at the moment the message is
                            // handled, not from when payment began.
                            putExtra("price",findViewById<EditText>(R.id.rechargeEt).text.toString())
                            putExtra("model",payStr)
                        })
                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        toast("支付失败!")
                    }
                }

                Constants.SDK_PAY_WX_FLAG->{
                    // Only pay_code 1 counts as success. Bundle.getInt returns 0 for an absent
                    // key, so a message without pay_code is treated as a failure.
                    if(msg.data.getInt("pay_code")==1){
                        startActivity(Intent(this@RechargeActivity,RechargeResultActivity::class.java).apply {
                            putExtra("price",findViewById<EditText>(R.id.rechargeEt).text.toString())
                            putExtra("model",payStr)
                        })
                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        toast("支付失败!")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        wxAPI.registerApp(Constants.WX_APP_ID)

        setTitleText("充值")

        // This order fixes the index mapping used at the dialog's when(index): 0 is the first
        // entry and 1 the second.
        paymentList.add(Payment(R.mipmap.ico_alipay,"支付宝"))
        paymentList.add(Payment(R.mipmap.ico_wx,"微信"))

        findViewById<RecyclerView>(R.id.payRV).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CommenAdapter(
                    paymentList,
                    createView = { group, _ -> this@RechargeActivity.inflateView(group, R.layout.item_payment_recharge)}){
                // Each bind checks the box only for the row equal to index. A click updates the
                // three selection fields and triggers a rebind, so the previously checked row is
                // cleared.
                holder, position ->
                holder?.containerView?.findViewById<CheckBox>(R.id.payCb)?.isChecked = (index==position)
                holder?.containerView?.apply {
                    findViewById<TextView>(R.id.payTv)?.text = paymentList[position].name
                    findViewById<ImageView>(R.id.payIv)?.setImageResource(paymentList[position].icon)
                }
                holder?.containerView?.setOnClickListener {
                    index = position
                    payStr = paymentList[position].name
                    icon = paymentList[position].icon
                    notifyDataSetChanged()
                }
            }
        }

        findViewById<EditText>(R.id.rechargeEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //删除“.”后面超过2位后的数据
                var temp =s.toString()
                // A lone "." is replaced by "0." with the cursor at the end. setText fires this
                // watcher again, but "0." matches neither check, so it does not recurse further.
                if (temp == ".") {
                    findViewById<EditText>(R.id.rechargeEt).setText("0.")
                    //光标移到最后
                    findViewById<EditText>(R.id.rechargeEt).setSelection(2)
                    return
                }
                // Example: with "12.345", the dot is at index 2 and "345" has length 3, so the
                // text is cut to subSequence(0, 5), giving "12.34". The re-entered call sees only
                // two decimals and stops.
                if (temp.contains(".") && temp.substring(temp.indexOf(".") + 1).length > 2) {
                    temp = temp.subSequence(0, temp.indexOf(".") + 3).toString()
                    findViewById<EditText>(R.id.rechargeEt).setText(temp)
                    //光标移到最后
                    findViewById<EditText>(R.id.rechargeEt).setSelection(temp.length)
                }
            }
        })
        // Checks run in order: first the amount must be non-empty, then a channel must be chosen,
        // and only then is the confirm dialog shown.
        findViewById<Button>(R.id.rechargeBt).setOnClickListener {
            asyncBruthPoint("", Operation.RECHARGE, eventId)
            if(findViewById<EditText>(R.id.rechargeEt).text.toString().isEmpty()){
                toast("请输入充值金额")
            }else{
                if(index==-1){
                    toast("请选择充值方式")
                }else{
                    val dialog = BaseDialog(this)
                    dialog.setContentView(R.layout.dialog_payment_confirm)
                    dialog.show()
                    dialog.setTitleText("确认支付")
                    dialog.dialogView?.apply {
                        // The dialog is dismissed before dispatching, so the loading dialog from
                        // aliPay or wxPay is not stacked under it.
                        containerView.findViewById<Button>(R.id.payBt).setOnClickListener {
                            dialog.dismiss()
                            when(index){
                                0->
                                    aliPay()
                                1->
                                    wxPay()
                            }
                        }
                        // Shows the amount exactly as typed, for example "¥ 12.5", without
                        // formatting it to two decimals.
                        containerView.findViewById<TextView>(R.id.opTv).text = "¥ "+this@RechargeActivity.findViewById<EditText>(R.id.rechargeEt).text
                        containerView.findViewById<TextView>(R.id.pmTv).text = payStr
                        containerView.findViewById<ImageView>(R.id.pmIv).setImageResource(icon)
                    }
                }
            }
        }
    }

    private fun aliPay(){

        showLoadingDialog()

        // Asks the server for an order for the typed amount. On success, resp.data is the order
        // string handed to PayTask.payV2.
        RequesterOrderPay().apply {

            amount = findViewById<EditText>(R.id.rechargeEt).text.toString()
            body = "账户充值"
            payOther = "0"
            onlineTransType = "1"
            subject="余额充值"
            timeout = "5"
            userId = RespModule.loginUser.userID

            async(this@RechargeActivity,object : IRequester {

                override fun callback(resp: Any?) {
                    dismissLoadingDialog()
                    if (resp == null) {
                        toast(getString(R.string.service_failed))
                    } else {
                        if (resp is RequesterOrderPay.Response) {
                            if (resp.success) {
                                // payV2 is called on a new thread. Its Map result goes to mHandler
                                // under SDK_PAY_ALI_FLAG, where it is cast back to Map<String,
                                // String>.
                                val runnable = Runnable {
                                    val alipay = PayTask(this@RechargeActivity)
                                    val result = alipay.payV2(resp.data,true)
                                    val msg = Message()
                                    msg.what = Constants.SDK_PAY_ALI_FLAG
                                    msg.obj = result
                                    mHandler.sendMessage(msg)
                                }
                                val payThread = Thread(runnable)
                                payThread.start()
                            } else toast(resp.msg)
                        }
                    }
                }
            })
        }
    }

    private fun wxPay(){
        showLoadingDialog()
        var req = RequesterWXPay()
        // Taken from the launching Intent; getStringExtra returns null if the caller did not
        // supply it.
        req.transportOrderId=intent.getStringExtra("order_id")
        // The amount is sent in cents: "12.34" becomes 1234. toInt drops any fraction, and the
        // text watcher already keeps the input to at most two decimals.
        req.price= (BigDecimal(findViewById<EditText>(R.id.rechargeEt).text.toString()).multiply(BigDecimal(100))).toInt().toString()
        req.body="余额充值"
        req.onlineTransType="1"
        req.ip = "192.168.0.1"
        req.userId = RespModule.loginUser.userID
        req.token = RespModule.loginUser.token
        req.async(this,object : IRequester {

            override fun callback(resp: Any?) {
                dismissLoadingDialog()
                if (resp == null) {
                    toast(getString(R.string.service_failed))
                } else {
                    if (resp is RequesterWXPay.Response) {
                        if(resp.success){
                            // Every field except packageValue is copied from the server's prepay
                            // response. packageValue is the fixed "Sign=WXPay".
                            val request = PayReq().apply {
                                this.appId = resp.data.appid
                                this.partnerId = resp.data.mch_id
                                this.prepayId = resp.data.prepay_id
                                this.packageValue = "Sign=WXPay"
                                this.nonceStr = resp.data.nonce_str
                                this.timeStamp = resp.data.timestamp
                                this.sign = resp.data.paySign
                            }
                            wxAPI.sendReq(request)
                            // Storing the handler in RespModule gives other code a path to post
                            // the SDK_PAY_WX_FLAG message with pay_code back to this Activity.
                            RespModule.payHandler = mHandler
                        }else toast(resp.msg)
                    }
                }
            }
        })
    }
}
