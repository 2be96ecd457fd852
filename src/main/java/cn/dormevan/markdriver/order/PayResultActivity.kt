/*
 * Shows a payment-success screen built from the launching intent's extras "price" and "model".
 * Missing extras fall back to empty strings. The result is set to OK as soon as the screen is
 * created, so the caller gets RESULT_OK however the screen is closed.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity

import com.cyriza.qingdaoproject.base.formatPrice

class PayResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_result)
        setTitleText("订单支付")
        findViewById<TextView>(R.id.resultTv).text = "支付成功"
        findViewById<TextView>(R.id.priceTv).text = formatPrice(intent.getStringExtra("price") ?: "")
        findViewById<TextView>(R.id.priceNameTv).text = "支付金额"
        findViewById<TextView>(R.id.modelTv).text = intent.getStringExtra("model") ?: ""
        findViewById<TextView>(R.id.payNameTv).text = "支付方式"

        setResult(Activity.RESULT_OK)
        findViewById<Button>(R.id.finishBt).setOnClickListener {
            // If to_detail is true, the order detail screen is opened with the same order_id extra
            // before this screen finishes. Otherwise the screen just finishes.
            if (intent.getBooleanExtra("to_detail", false)) {
                // Inside run, intent still means this activity's launching intent. putExtra
                // returns the new Intent, which becomes the block's value.
                startActivity(Intent(this, SpecialOrderDetailActivity::class.java).run {
                    putExtra("order_id", intent.getStringExtra("order_id"))
                })
            }
            finish()
        }
    }
}
