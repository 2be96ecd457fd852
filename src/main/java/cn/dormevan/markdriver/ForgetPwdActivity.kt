/*
 * Shows the forgot-password screen and throttles the code button. A tap with a non-empty phone
 * field disables the button and starts a 60-second countdown that relabels it every second and
 * then restores it. The timer is kept in a field so onDestroy can cancel it.
 */
package cn.dormevan.markdriver

import android.os.Bundle
import android.os.CountDownTimer

import cn.dormevan.markdriver.base.BaseActivity

import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : BaseActivity() {

    private var downTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forget_pwd)

        setTitleText("忘记密码")

        initListener()

    }

    private fun initListener() {
        codeBt.setOnClickListener {
            if (phoneEt.text.isNotEmpty()) {
                requestCode()
            } else {
                toast("请输入手机号！")
            }
        }
    }

    private fun requestCode() {
        codeBt.isClickable = false
        // Integer division truncates the remaining time, so a tick at 59850 ms reads 59S.
        downTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                codeBt.text = "获取验证码"
                codeBt.isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                codeBt.text = (millisUntilFinished / 1000).toString() + "S"
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops later ticks from writing to the button after the activity is gone.
        downTimer?.cancel()
        super.onDestroy()
    }
}
