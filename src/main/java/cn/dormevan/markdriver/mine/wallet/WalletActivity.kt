package cn.dormevan.markdriver.mine.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterGetBalance

import com.cyriza.qingdaoproject.base.toast

class WalletActivity : BaseActivity() {
    /**
     * Starts true so recharge is refused until a balance response carries data. Only getBalance
     * clears it, and nothing sets it back to true.
     */
    private var isNoAccount = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        setTitleText("我的钱包")
        setRightBtText("余额明细", object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@WalletActivity, FinanceActivity::class.java))
            }
        })

        findViewById<Button>(R.id.rechargeBt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isNoAccount) {
                    // 0x121 must match the request code checked in onActivityResult, or the
                    // balance is not reloaded after a recharge.
                    startActivityForResult(Intent(this@WalletActivity, RechargeActivity::class.java), 0x121)
                } else {
                    toast(this@WalletActivity, "您的账号尚无账户信息,请联系管理员")
                }
            }
        })

        getBalance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results are ignored, so the balance is only refetched
        // after a successful recharge.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x121) {
            getBalance()
            // Passes RESULT_OK on to the activity that opened the wallet.
            setResult(Activity.RESULT_OK)
        }
    }

    private fun getBalance() {
        val requestGetBalance = RequesterGetBalance()
        requestGetBalance.token = RespModule.getLoginUser().token
        requestGetBalance.userId = RespModule.getLoginUser().userID
        requestGetBalance.async(this, object : IRequester {
            override fun callback(result: Any?) {
                when {
                    // A null result shows the generic service failure toast. Results of any other
                    // type are dropped silently.
                    result == null -> toast(this@WalletActivity, getString(R.string.service_failed))
                    result is RequesterGetBalance.Response -> {
                        val response: RequesterGetBalance.Response = result
                        if (response.success) {
                            if (response.data != null) {
                                isNoAccount = false
                                val balanceTv = findViewById<TextView>(R.id.balanceTv)
                                // data was checked above, so "0.0" only covers a null balance
                                // inside it.
                                balanceTv.text = (response.data?.balance ?: "0.0")
                            } else {
                                toast(this@WalletActivity, "您的账号没有账户信息,请联系管理员")
                            }
                        } else {
                            toast(this@WalletActivity, response.msg)
                        }
                    }
                }
            }
        })
    }
}
