/*
 * Fills a payment-confirmation dialog through initPriceList, which sets the order-cost text, the
 * amount field and the chosen payment method, then attaches the caller's click handler to the pay
 * button. The amount to pay is kept as the pay button's tag. When isBid is nonzero, the tag is the
 * fixed due and the field only displays it. When isBid is 0, the user types the amount, and a
 * TextWatcher keeps it to two decimals and below ten million while copying it into the tag.
 */
package cn.dormevan.markdriver.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseDialog
import com.cyriza.qingdaoproject.base.formatPrice
import java.math.BigDecimal

class SocialOrderPriceDialog(context: Context) : BaseDialog(context) {
    private val dList = ArrayList<PriceItem>()
    init {
        setContentView(R.layout.dialog_social_payment_order_confirm)
    }

    /**
     * Any layout passed in is ignored, so this dialog always uses
     * dialog_social_payment_order_confirm.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.dialog_social_payment_order_confirm)
    }

    class PriceItem {
        var name = ""
        var isTitle = false
        var price = ""
    }

    /**
     * Null, an empty string, or a string whose float value is zero (such as "0" or "0.00") counts
     * as empty; any non-string is never empty.
     */
    private fun isEmpty(any: Any?): Boolean {
        return any == null ||
                (any is String && (any.isEmpty() || any.toFloat() == 0f))
    }

    @SuppressLint("SetTextI18n")
    fun initPriceList(isBid: Int, payType: Int, due: String, click: View.OnClickListener) {
        dList.apply {
            add(PriceItem().apply {
                name = "订单费用"
                isTitle = true
            })
            findViewById<TextView>(R.id.opTv).text = "￥ ${this@SocialOrderPriceDialog.formatPrice(due)}"
        }
        findViewById<EditText>(R.id.payEt).visibility = View.GONE//默认隐藏金额输入框

        //允许自己设定金额
        if (isBid == 0) {
            val payEt = findViewById<EditText>(R.id.payEt)
            payEt.visibility = View.VISIBLE
            // The amount starts at "0" until the user types.
            findViewById<Button>(R.id.payBt).tag = "0"

            payEt.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val s1 = s.toString()
                    // A lone "." becomes "0." with the cursor placed after it.
                    if (s1 == ".") {
                        findViewById<EditText>(R.id.payEt).setText("0.")
                        findViewById<EditText>(R.id.payEt).setSelection(2);
                        return;
                    }
                    if (s1.contains(".")) {
                        // Example: "12.345" has its dot at index 2, so 6 - 1 - 2 = 3 digits follow
                        // it and the text is cut to "12.34". That setText calls this watcher
                        // again, and the shorter text then passes.
                        if (s1.length - 1 - s1.indexOf(".") > 2) {
                            val s2 = s1.subSequence(0, s1.indexOf(".") + 3).toString()
                            findViewById<EditText>(R.id.payEt).setText(s2);
                            findViewById<EditText>(R.id.payEt).setSelection(s2.length)
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Read from the field: after a replacement above (a lone "." becoming "0.") s
                    // is still the old buffer.
                    if (!payEt.text.toString().isBlank()) {
                        // Example: "10000000" equals the limit, so it is rejected along with
                        // anything larger.
                        val a = BigDecimal(payEt.text.toString())
                        val b = BigDecimal(10000000)
                        if (a.compareTo(b) >= 0) {
                            Toast.makeText(payEt.context, "金额必须在一千万以内", Toast.LENGTH_SHORT).show()
                            // This removes the character just before the cursor, normally the
                            // digit that crossed the limit. For example, "10000000" goes back to
                            // "1000000".
                            s!!.delete(payEt.selectionStart - 1, payEt.selectionEnd);
                            findViewById<EditText>(R.id.payEt).setText(s)
                            findViewById<EditText>(R.id.payEt).setSelection(s.length)
                        }
                        // The field's own text: a cut back by the watcher above replaced it, and s
                        // still holds the typed text.
                        findViewById<Button>(R.id.payBt).tag = payEt.text.toString()
                    } else findViewById<Button>(R.id.payBt).tag = "" // an emptied field leaves no amount
                }
            })

            findViewById<EditText>(R.id.payEt).apply {
                isEnabled = true
                isFocusable = true
            }
            // The tag is still "0" here, so opTv shows the formatted zero; typing later changes
            // only the tag, not opTv.
            findViewById<TextView>(R.id.opTv).text = "￥ ${formatPrice(findViewById<Button>(R.id.payBt).tag.toString())}"
        } else {
            // Fixed amount: the field is shown but cannot be edited, and it displays the formatted
            // due.
            findViewById<EditText>(R.id.payEt).visibility = View.VISIBLE
            findViewById<EditText>(R.id.payEt).apply {
                isEnabled = false
                isFocusable = false
            }
            findViewById<EditText>(R.id.payEt).setText("￥ ${formatPrice(due)}")
            findViewById<Button>(R.id.payBt).tag = due //设置支付按钮的tag值为due
        }

        // 支付方式
        when (payType) {
            // Only the icon and label change here; payType is not stored.
            0 -> {
                findViewById<ImageView>(R.id.pmIv).setImageResource(R.mipmap.ico_zhyue)
                findViewById<TextView>(R.id.pmTv).text = "账户余额"
            }
            1 -> {
                findViewById<ImageView>(R.id.pmIv).setImageResource(R.mipmap.ico_alipay)
                findViewById<TextView>(R.id.pmTv).text = "支付宝"
            }
            else -> {
                findViewById<ImageView>(R.id.pmIv).setImageResource(R.mipmap.ico_wx)
                findViewById<TextView>(R.id.pmTv).text = "微信"
            }
        }
        setTitleText("确认付款")
        // The click is set last, and its View argument is payBt, whose tag holds the amount set
        // above.
        findViewById<Button>(R.id.payBt).setOnClickListener(click)
    }
}
