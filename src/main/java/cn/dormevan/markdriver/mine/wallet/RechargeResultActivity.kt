package cn.dormevan.markdriver.mine.wallet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity

/**
 * Shows the recharge result from the "price" and "model" string extras. A missing extra gives
 * null, which leaves that text view empty.
 */
class RechargeResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_result)
        setTitleText("充值")

        val priceTv = findViewById<TextView>(R.id.priceTv)
        priceTv.text = intent.getStringExtra("price")

        val modelTv = findViewById<TextView>(R.id.modelTv)
        modelTv.text = intent.getStringExtra("model")

        findViewById<Button>(R.id.finishBt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
