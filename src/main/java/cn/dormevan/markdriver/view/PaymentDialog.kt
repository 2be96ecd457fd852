/*
 * Shows a centered dialog that lists payment methods as icon-and-name rows in a RecyclerView,
 * built in onCreate from the tag given at construction. Tapping a row closes the dialog and then
 * reports that row's index, name and icon to the listener, if one is set. The close button or a
 * row are the only ways out, since outside taps are ignored. setTitleText looks up its view in the
 * layout that onCreate sets, so it needs the dialog to be created first.
 */
package cn.dormevan.markdriver.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter

class PaymentDialog : Dialog {
    /**
     * 0, which is also the one-argument constructor's value, adds the account-balance row first;
     * any other value leaves only Alipay and WeChat.
     */
    private var tag = 0

    constructor(context: Context) : super(context, R.style.MyDialog)

    constructor(context: Context, tag: Int) : super(context, R.style.MyDialog) {
        this.tag = tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_mode)

        initAttribute()

        // Example: with tag 0 the indexes are 0 balance, 1 Alipay, 2 WeChat; with tag 1 they are 0
        // Alipay, 1 WeChat.
        if (tag == 0) {
            paymentList.add(Payment(R.mipmap.ico_zhyue, "账户余额"))
        }
        paymentList.add(Payment(R.mipmap.ico_alipay, "支付宝"))
        paymentList.add(Payment(R.mipmap.ico_wx, "微信"))

        findViewById<RecyclerView>(R.id.payRV).run {
            layoutManager = LinearLayoutManager(context)
            // The first lambda inflates each row from item_payment without attaching it, and the
            // second fills row i from paymentList[i].
            adapter = CommenAdapter(paymentList, null, null, { view, i->
                LayoutInflater.from(context).inflate(R.layout.item_payment, view, false)
            },{ viewHolder, i->
                viewHolder?.containerView?.findViewById<TextView>(R.id.payBt)?.apply {
                    text = paymentList[i].name
                }
                viewHolder?.containerView?.findViewById<ImageView>(R.id.payIv)?.apply {
                    setImageResource(paymentList[i].icon)
                }
                viewHolder?.containerView?.setOnClickListener {
                    dismiss()
                    // The dialog closes before the callback runs. The index is the row's position
                    // in paymentList, so its meaning depends on tag.
                    listener?.payChecked(i, paymentList[i].name, paymentList[i].icon)
                }
            })
        }
        findViewById<ImageView>(R.id.closeBt).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Filled in onCreate, and each row reads from it by position.
     */
    private var paymentList = ArrayList<Payment>()

    fun setTitleText(str: String) {
        findViewById<TextView>(R.id.title).apply {
            this.text = str
        }
    }

    private var listener: OnPaymentCheckListener? = null//支付方式点击监听

    /**
     * With a null listener, a tap on a row only closes the dialog.
     */
    fun setListener(listener: OnPaymentCheckListener?) { this.listener = listener }

    interface OnPaymentCheckListener {
        fun payChecked(index: Int, payStr: String, icon:Int)
    }

    class Payment {
        var icon = 0
        var name = ""

        constructor(icon: Int, name: String) {
            this.icon = icon
            this.name = name
        }
    }

    /***************************************Private **************************************/

    private fun initAttribute() {
        // Touches outside the dialog do nothing.
        setCanceledOnTouchOutside(false)
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        val params = window.attributes

        // The width is 85% of the screen, truncated; for example, 1080 px gives 918 px.
        params.width = (window.context.resources.displayMetrics.widthPixels * 0.85).toInt()
    }
}
