/*
 * Verifies a phone number by SMS code before opening ForgotPwdActivity. onCreate reads the verify
 * type from the intent to pick the title and decide whether the phone field is locked, then
 * initListener wires the buttons. The code button runs getCode, which requests a code and starts
 * the shared 60-second downTimer. The next button runs verifyCode, which on success passes the
 * phone on and closes this screen, and onDestroy cancels the countdown.
 */
package cn.dormevan.markdriver.mine

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterGetCode
import cn.dormevan.markdriver.service.RequesterValidateCode

import com.cyriza.qingdaoproject.base.toast
import kotlinx.android.synthetic.main.activity_verify.*

class VerifyActivity : BaseActivity() {

    // Values compared against the ARG_VERIFY_TYPE extra; any other value falls through to the
    // generic title in onCreate.
    companion object {
        var TYPE_FORGOT_PWD = 0
        var TYPE_RESET_LOGIN_PWD = 1
    }

    // Defaults to the reset type, so a launch without the extra behaves as a login-password reset.
    var type = TYPE_RESET_LOGIN_PWD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        type = intent.getIntExtra(ARG_VERIFY_TYPE, TYPE_RESET_LOGIN_PWD)
        if (type == TYPE_RESET_LOGIN_PWD) {
            setTitleText("修改登陆密码")
        } else if (type == TYPE_FORGOT_PWD) {
            setTitleText("忘记密码")
        } else {
            setTitleText("修改验证")
        }

        // A known phone is prefilled, but the field is locked only for the reset type, so other
        // flows can still edit it.
        if (RespModule.loginUser?.phone.isNullOrEmpty()) {
            nameEt.isEnabled = true
        } else {
            if (type == TYPE_RESET_LOGIN_PWD) {
                nameEt.isEnabled = false
            }
            nameEt.setText(RespModule.loginUser?.phone)
        }

        initListener()
    }

    private fun initListener() {
        clearIv.setOnClickListener {
            nameEt.setText("")
        }

        nextBt.setOnClickListener {
            // Checks run phone first, then code, so only one toast shows; unlike getCode, no
            // length check is made here.
            if (nameEt.text.isEmpty()) {
                toast("请输入手机号")
                return@setOnClickListener
            } else if (pwdEt.text.isEmpty()) {
                toast("请输入验证码")
                return@setOnClickListener
            } else {
                verifyCode(nameEt.text.toString(), pwdEt.text.toString())
            }
        }
        nameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    clearIv.visibility = View.VISIBLE
                } else {
                    clearIv.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        codeBt.setOnClickListener {
            getCode()
        }

    }

    private fun verifyCode(phone: String, validateCode: String) {
        val request = RequesterValidateCode()
        request.mobilephone = phone
        request.validate_code = validateCode
        request.async(this) {
            when {

                // A null reply counts as a service failure. A successful reply passes the phone as
                // the "phone" extra and finishes this screen, and a failed one shows the server
                // message.
                it == null -> toast(getString(R.string.service_failed))
                (it is RequesterValidateCode.Response) -> {
                    if (it.success) {
                        val forgotIntent = Intent(this, ForgotPwdActivity::class.java)
                        forgotIntent.putExtra("phone", phone)
                        startActivity(forgotIntent)
                        finish()
                    } else {
                        toast(it.msg)
                    }
                }

            }
        }
    }

    private fun getCode() {
        val phone = nameEt.text.toString()
        // Requires exactly 11 characters; the content itself is not checked.
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        // The button is disabled and the countdown started before the reply arrives, so it stays
        // locked for the full 60 seconds even if the request fails.
        codeBt.isClickable = false
        codeBt.isEnabled = false
        downTimer.start()

        val request = RequesterGetCode()
        request.mobilephone = phone
        request.async {
            when {

                it == null -> toast(getString(R.string.service_failed))
                (it is RequesterGetCode.Response) -> {
                    if (it.success) {
                        toast("获取验证码成功")
                    } else {
                        toast(it.msg)
                    }
                }

            }
        }

    }

    /**
     * 获取验证码倒计时
     */
    private val downTimer = object : CountDownTimer(60 * 1000, 1000) {
        // Restores the button once 60 seconds pass; the safe call skips the update if the view is
        // gone.
        override fun onFinish() {
            codeBt?.run {
                text = "重新获取"
                setClickable(true)
                setEnabled(true)
            }
        }

        // Integer division floors the remaining time, so 59999 ms shows as 59S.
        override fun onTick(millisUntilFinished: Long) {
            codeBt?.run {
                text = "${millisUntilFinished / 1000}" + "S"
                setEnabled(false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no callback touches the views after destruction.
        downTimer.cancel()
    }

}
