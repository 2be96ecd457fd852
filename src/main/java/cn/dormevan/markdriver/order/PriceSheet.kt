/*
 * Fetches an order's cost breakdown from the backend and shows it in a full-width bottom sheet.
 * The caller supplies the trip values to the constructor, optionally sets listener, then calls
 * show(). onCreate hides the rows that do not apply and sends a single RequesterCalculateFreight
 * request. A successful response fills the five price rows. It also wires the release button to
 * dismiss the sheet and hand the five amounts to the listener. A failed response shows a toast and
 * dismisses the sheet.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterCalculateFreight

import com.cyriza.qingdaoproject.base.formatPrice

/**
 * 费用明细对话框
 *
 * cost = "0": 总费用
 * freight = "1":基本运费
 * post_price = "2":电子回单费用
 * insurance = "3":保价费用
 * service_cost = "4":信息服务费
 */
class PriceSheet(context: Context, distance: String, num: Int, emil: String, pay: String, car: String, pri: String) : BottomSheetDialog(context) {

    /**
     * Set in onCreate. It stays null until the first show() has created the dialog.
     */
    private var behavior: BottomSheetBehavior<View>? = null
    private var distance = ""
    private var num = 0
    private var email = ""
    private var pay = ""
    private var car = ""
    private var pri = ""
    /**
     * Public, so callers assign it directly. It is only called from the release button, and that
     * button is wired only after a successful response.
     */
    var listener: OnConfirmListener? = null

    init {
        this.distance = distance
        this.num = num
        this.email = emil
        this.pay = pay
        this.car = car
        this.pri = pri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_order_price, null)
        setContentView(view)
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
        // This must come after setContentView, which supplies the bottom-sheet parent of the
        // inflated view.
        behavior = BottomSheetBehavior.from(view.parent as View)
        // The email row is hidden when email is "0". The service row is hidden when pay is "1".
        // The protect row is hidden when pri is empty. These values are sent unchanged to the
        // request.
        if (email == "0") findViewById<LinearLayout>(R.id.emailLL).visibility = View.GONE
        if (pay == "1") findViewById<LinearLayout>(R.id.serviceLL).visibility = View.GONE
        if (pri.isEmpty()) findViewById<LinearLayout>(R.id.protectLL).visibility = View.GONE
        calculateCost()
    }


    /**
     * A sheet that was swiped into STATE_HIDDEN is expanded again before it is re-shown.
     */
    override fun show() {
        if (behavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        super.show()
    }

    private fun calculateCost() {
        val r = RequesterCalculateFreight()
        r.distance = distance
        // num is sent as a decimal string, for example 3 becomes "3".
        r.route_num = num.toString()
        r.post_receipt = email
        r.pay_mode = pay
        r.car_type = car
        r.goods_value = pri
        r.async(object : IRequester {
            override fun callback(result: Any?) {
                // On a null result the sheet stays open with its prices unfilled and the release
                // button unwired. A result of any other type is ignored.
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.service_failed), Toast.LENGTH_SHORT).show()
                } else if (result is RequesterCalculateFreight.Response) {
                    if (result.success) {
                        // Null amounts are shown as formatted "0". freight is passed to
                        // formatPrice without that default.
                        findViewById<TextView>(R.id.totalPriceTv).text = r.formatPrice(result.data.cost ?: "0")
                        findViewById<TextView>(R.id.basePriceTv).text = r.formatPrice(result.data.freight)
                        findViewById<TextView>(R.id.emailPriceTv).text = r.formatPrice(result.data.post_price ?: "0")
                        findViewById<TextView>(R.id.protectPriceTv).text = r.formatPrice(result.data.insurance ?: "0")
                        findViewById<TextView>(R.id.servicePriceTv).text = r.formatPrice(result.data.service_cost ?: "0")
                        // The sheet is dismissed first. Then the listener gets all five amounts,
                        // with each null replaced by "0".
                        findViewById<Button>(R.id.releaseBt).setOnClickListener {
                            dismiss()
                            listener?.confirm(result.data.cost ?: "0", result.data.freight ?: "0", result.data.post_price ?: "0",
                                    result.data.insurance ?: "0", result.data.service_cost ?: "0")
                        }
                    } else {
                        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                }
            }
        })
    }

    /**
     * The arguments arrive in the order cost, freight, post_price, insurance, service_cost.
     */
    interface OnConfirmListener {
        fun confirm(cost: String, freight: String, post_price: String, insurance: String, service_cost: String)
    }
}
