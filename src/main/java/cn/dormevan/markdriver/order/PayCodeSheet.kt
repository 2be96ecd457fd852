/*
 * Shows an order's payment QR code in a full-width bottom sheet and tells a listener when the user
 * confirms. The caller builds the sheet, may call setListener, then calls show(). The first show()
 * creates the dialog and runs onCreate. onCreate lays out the window and sends one backend
 * request, chosen by payment. The request's asynchronous callback draws the returned code into
 * codeIv through QRUtil, or shows a toast. Data reaches the sheet only through the constructor,
 * which init copies into the private fields.
 */
package cn.dormevan.markdriver.order

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.QRUtil
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterOrderPay
import cn.dormevan.markdriver.service.RequesterWXPay

import com.google.gson.Gson

/**
 * payment selects the provider: 0 requests an Alipay code, 1 requests a WeChat code. With any
 * other value no request is sent and remindTv keeps its layout text.
 */
class PayCodeSheet(context: Context, orderID: String, price: String, payment: Int) : BottomSheetDialog(context) {
    /**
     * Null until onCreate runs. On the first show() it is still null, so the hidden-state check
     * there is skipped.
     */
    private var behavior: BottomSheetBehavior<View>? = null
    private var orderID = ""
    private var price = ""
    private var payment = -1
    private var listener: OnConfirmListener? = null

    fun setListener(listener: OnConfirmListener?) { this.listener = listener }

    init {
        this.orderID = orderID
        this.price = price
        this.payment = payment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pay_code_sheet, null)
        setContentView(view)

        // Bottom-aligned, transparent window. On Lollipop and later the translucent status flag is
        // cleared so the window draws the system bar backgrounds itself.
        window.run {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
            attributes.width = context.resources.displayMetrics.widthPixels
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        // view.parent is the bottom-sheet container that setContentView wraps around the inflated
        // layout. So this lookup must come after setContentView.
        behavior = BottomSheetBehavior.from(view.parent as View)

        findViewById<ImageView>(R.id.closeBt).setOnClickListener {
            dismiss()
        }
        // The sheet is dismissed before the listener runs. If no listener was set, the button only
        // closes the sheet.
        findViewById<Button>(R.id.confirmBt).setOnClickListener {
            dismiss()
            listener?.confirm()
        }
        if (payment == 0) {
            aliPay()
            findViewById<TextView>(R.id.remindTv).text = "请使用支付宝扫码支付"
        } else if (payment == 1) {
            wxPay()
            findViewById<TextView>(R.id.remindTv).text = "请使用微信扫码支付"
        }
    }

    /**
     * A sheet swiped away ends in STATE_HIDDEN. It is reset to expanded here so that showing it
     * again makes it visible.
     */
    override fun show() {
        if (behavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        super.show()
    }

    private fun aliPay() {
        val r = RequesterOrderPay()
        r.transportOrderId = orderID
        r.amount = price
        r.body = "朋友代付"
        r.onlineTransType = "2"
        r.subject = "朋友代付"
        r.payOther = "1"
        r.timeout = "5"
        r.userId = RespModule.loginUser.userID
        r.async(object : IRequester {
            override fun callback(result: Any?) {
                // A null result means the request got no response. The dialog window is hidden,
                // not dismissed, and a toast is shown. A result of any other type is ignored.
                if (result == null) {
                    this@PayCodeSheet.hide()
                    Toast.makeText(context, R.string.service_failed, Toast.LENGTH_SHORT).show()
                } else if (result is RequesterOrderPay.Response) {
                    if (result.success) {
                        // The QR bitmap is 150 dp square, converted to pixels. For example, a
                        // density of 3.0 gives 450 × 450 px.
                        val size = 150 * context.resources.displayMetrics.density
                        // data is turned back into a JSON string and parsed as QRBody. The code
                        // text is read from alipay_trade_precreate_response.qr_code.
                        val body = Gson().fromJson(result.data.toString(), RequesterOrderPay.QRBody::class.java)
                        findViewById<ImageView>(R.id.codeIv).setImageBitmap(QRUtil.createQRCodeBitmap(body.alipay_trade_precreate_response.qr_code, size.toInt(), size.toInt()))
                    } else {
                        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Unlike aliPay, this request also sends the user's token and payType "NATIVE". The code text
     * comes straight from result.data.code_url.
     */
    private fun wxPay() {
        val r = RequesterWXPay()
        r.transportOrderId = orderID
        // amount in cents, rounded to avoid float truncation
        r.price = Math.round(price.toFloat() * 100).toString()
        r.body = "朋友代付"
        r.onlineTransType = "2"
        r.ip = "192.168.0.1"
        r.userId = RespModule.loginUser.userID//用户id
        r.token = RespModule.loginUser.token//用户token
        r.payType = "NATIVE"
        r.async(object : IRequester {
            override fun callback(result: Any?) {
                if (result == null) {
                    this@PayCodeSheet.hide()
                    Toast.makeText(context, R.string.service_failed, Toast.LENGTH_SHORT).show()
                } else if (result is RequesterWXPay.Response) {
                    if (result.success) {
                        val size = 150 * context.resources.displayMetrics.density
                        findViewById<ImageView>(R.id.codeIv).setImageBitmap(QRUtil.createQRCodeBitmap(result.data.code_url, size.toInt(), size.toInt()))
                    } else {
                        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Called after the confirm button has dismissed the sheet.
     */
    interface OnConfirmListener {
        fun confirm()
    }
}
