/*
 * Screen for setting the logged-in user's six-character payment password after SMS verification.
 * The phone field is filled from RespModule.loginUser and locked. The code button requests a
 * verification code and starts a 60-second countdown that keeps the button disabled until it ends.
 * The next button checks every field before sending the password request. A successful reply sets
 * hasPayPwd on the shared login user and closes the screen, and onDestroy cancels the countdown.
 */
package cn.dormevan.markdriver.mine.settings

import android.os.Bundle
import android.os.CountDownTimer

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterGetCode
import cn.dormevan.markdriver.service.RequesterSetPayPwd

import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_set_pay_pwd.*

class SetPayPwdActivity : BaseActivity() {
    // Counts down 60 seconds in 1-second ticks, and only onFinish enables the button again.
    private var downTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // The timer is cancelled in onDestroy; each callback still checks the button first.
            if (codeBt != null) {
                codeBt.text = "重新获取"
                codeBt.isClickable = true
                codeBt.isEnabled = true
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (codeBt != null) {
                // Integer division drops the fraction, so 42,600 ms left shows as 42S.
                codeBt.text = "${millisUntilFinished / 1000}S"
                codeBt.isEnabled = false
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_set_pay_pwd)
        setTitleText("设置支付密码")
        codeBt.setOnClickListener { getCode() }
        nextBt.setOnClickListener { identify() }

        phoneEt.setText(RespModule.loginUser.phone)
        // Because the field is locked, both requests use the login user's stored number.
        phoneEt.isEnabled = false

    }

    override fun onDestroy() {
        // Stops further tick and finish callbacks once the screen is gone.
        downTimer.cancel()
        super.onDestroy()
    }


    private fun getCode() {
        val phone = phoneEt.text.toString()
        // Only the length is checked, so any 11-character text passes.
        if (phone.length != 11) {
            toast(this, "请输入正确的手机号")
            return
        }
        // The button is disabled and the countdown started before the request is sent, which
        // blocks repeat taps. A failed response does not stop the countdown.
        codeBt.isClickable = false
        codeBt.isEnabled = false
        downTimer.start()
        val requester = RequesterGetCode();
        requester.mobilephone = phone
        requester.async(this, object : IRequester {
            override fun callback(response: Any?) {
                // A null response means the request failed. A reply of any type other than the
                // expected Response is ignored.
                if (response == null) {
                    toast(this@SetPayPwdActivity, getString(R.string.service_failed))
                    return
                }
                if (response is RequesterGetCode.Response) {
                    if (response.success) {
                        toast(this@SetPayPwdActivity, "获取验证码成功")
                    } else toast(this@SetPayPwdActivity, response.msg)
                }
            }
        })

    }

    private fun identify() {
        val phone = phoneEt.text.toString()
        // The checks run in this order: phone, code, password, length, confirmation, then match.
        // The first failure shows its message and stops.
        if (phone.length != 11) {
            toast(this, "请输入正确的手机号")
            return
        }
        val code = codeEt.text.toString()
        if (code.isEmpty()) {
            toast(this, "请输入验证码")
            return
        }
        val pwd = pwdEt.text.toString()
        val pwd2 = pwd2Et.text.toString()
        if (pwd == "") {
            toast(this, "请输入密码")
            return
        }
        // This counts characters only; nothing here checks that they are digits.
        if (pwd.length != 6) {
            toast(this, "请设置6位数字的支付密码")
            return
        }
        if (pwd2 == "") {
            toast(this, "请输入确认密码")
            return
        }
        if (pwd != pwd2) {
            toast(this, "您两次输入的支付密码不一致,请重新输入")
            // Only the confirmation is cleared, so the first password stays and only the
            // confirmation needs retyping.
            pwd2Et.setText("")

            return
        }
        setPayPwd(phone, code, pwd)

    }

    private fun setPayPwd(phone: String, code: String, pwd: String) {
        val requester = RequesterSetPayPwd()
        requester.token = RespModule.loginUser.token
        requester.user_id = RespModule.loginUser.userID
        requester.mobilephone = phone
        requester.transferCode = code
        requester.update_method = "2"
        requester.payPwd = pwd
        requester.async(this, object : IRequester {
            override fun callback(response: Any?) {
                if (response == null) {
                    toast(this@SetPayPwdActivity, getString(R.string.service_failed))
                    return
                }
                if (response is RequesterSetPayPwd.Response) {
                    if (response.success) {
                        toast(this@SetPayPwdActivity, "设置成功")
                        // Updates the shared login user in memory, so later reads of hasPayPwd
                        // return true.
                        RespModule.loginUser.hasPayPwd = true
                        this@SetPayPwdActivity.finish()
                    } else toast(this@SetPayPwdActivity, response.msg)
                }
            }

        })
    }

}
