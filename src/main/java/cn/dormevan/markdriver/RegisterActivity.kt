/*
 * Runs the registration screen, where the user enters a phone number, an SMS code, a password
 * twice and ticks the agreement box. Pressing next checks the fields locally and then chains three
 * requests: validate code, then register, then login. Each request starts the next one only from
 * its success callback. A null result shows the service-failure toast, and a failed response shows
 * the server's message. One countdown timer is shared by the code button, getCode, onDestroy and a
 * successful login, which stores the session and opens MainActivity.
 */
package cn.dormevan.markdriver

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cn.quavobex.alib.encryption.MD5
import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.CacheUtil
import cn.jpush.android.api.JPushInterface
import cn.dormevan.markdriver.base.App
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterGetCode
import cn.dormevan.markdriver.service.RequesterLogin
import cn.dormevan.markdriver.service.RequesterRegister
import cn.dormevan.markdriver.service.RequesterValidateCode

import com.cyriza.qingdaoproject.base.toast

class RegisterActivity : BaseActivity() {

    /**
     * Runs for 60 s and ticks every 1 s, showing whole seconds left on the code button (59 400 ms
     * shows "59S"). It is started by getCode and cancelled on destroy or after login.
     */
    private var downTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView?>(R.id.codeBt)?.apply {
                text = "${millisUntilFinished / 1000}S"
                isEnabled = false
            }
        }

        // Re-enables the code button with a retry label, so a new code can be requested.
        override fun onFinish() {
            findViewById<TextView?>(R.id.codeBt)?.apply {
                text = "重新获取"
                isClickable = true
                isEnabled = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setTitleText("注册")


        // Opens the service agreement page in MarkItemActivity, passing its title and a URL from a
        // string resource.
        findViewById<TextView>(R.id.loginItem).setOnClickListener {
            startActivity(Intent(this, MarkItemActivity::class.java).apply {
                putExtra("title", "注册服务协议")
                putExtra("url", getString(R.string.login_register_item))
            })
        }

        findViewById<TextView>(R.id.codeBt).setOnClickListener {
            getCode()
        }

        findViewById<Button>(R.id.nextBt).setOnClickListener {
            identify()
        }
    }

    /**
     * Stops the countdown, so no further ticks touch the views of a destroyed screen.
     */
    override fun onDestroy() {
        downTimer.cancel()
        super.onDestroy()
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Only when all pass does the
     * validateCode → sign → login chain start. The phone check looks only at length, so any 11
     * characters pass.
     */
    private fun identify() {
        val phone = findViewById<EditText>(R.id.phoneEt).text.toString()
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        val code = findViewById<EditText>(R.id.codeEt).text.toString()
        if (code.isEmpty()) {
            toast("请输入验证码")
            return
        }
        val pwd = findViewById<EditText>(R.id.pwdEt).text.toString()
        val pwd2 = findViewById<EditText>(R.id.pwd2Et).text.toString()
        if (pwd == "") {
            toast("请输入密码")
            return
        }
        if (!valicodePwd(pwd)) {
            toast("请设置6-14位字母+数字组成的密码")
            return
        }
        if (pwd2 == "") {
            toast("请输入确认密码")
            return
        }
        if (pwd != pwd2) {
            toast("您两次输入的密码不一致,请重新输入")
            // Only the confirmation field is cleared, and the first password is kept.
            findViewById<EditText>(R.id.pwd2Et).setText("")
            return
        }
        findViewById<CheckBox>(R.id.checkbox).apply {
            if (!isChecked) {
                toast("请先阅读并同意冷链马甲协议")
                return
            }
        }

        validateCode(phone, code, pwd)
    }


    /**
     * Returns true only if the length is 6 to 14 and at least one digit and one letter appear;
     * other characters are allowed. For example, "abc123" passes, "abcdef" fails for having no
     * digit, and "a1" fails on length.
     */
    private fun valicodePwd(pwd: String): Boolean {

        var valid: Boolean = true

        if (pwd.length < 6 || pwd.length > 14) {
            valid = false
        }

        var hasDigit: Boolean = false
        var hasLetter: Boolean = false

        for (i in 0 until pwd.length) {
            if (Character.isDigit(pwd[i])) {
                hasDigit = true
            }
            if (Character.isLetter(pwd[i])) {
                hasLetter = true
            }
        }

        if (!(hasDigit && hasLetter)) {
            valid = false
        }

        return valid

    }

    /**
     * 获取验证码
     */
    private fun getCode() {

        val phone = findViewById<EditText>(R.id.phoneEt).text.toString()
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        // The button is disabled and the timer started before the reply arrives, so the countdown
        // runs even if the request fails.
        findViewById<TextView>(R.id.codeBt).apply {
            isClickable = false
            isEnabled = false
        }

        downTimer.start()
        RequesterGetCode().apply {
            mobilephone = phone

            async(this@RegisterActivity, object : IRequester {
                override fun callback(result: Any?) {
                    // Results that are neither null nor a RequesterGetCode.Response are ignored.
                    when (result) {
                        null -> toast(getString(R.string.service_failed))
                        is RequesterGetCode.Response -> {
                            if (result.success) {
                                toast("获取验证码成功")
                            } else {
                                toast(result.msg)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 注册
     */
    private fun sign(phone: String, password: String) {

        // Registers with user_type "1" and sends the password as typed. On success it logs in with
        // the same plain password, which login hashes.
        RequesterRegister().apply {

            mobilephone = phone
            this.password = password
            user_type = "1"
            async(this@RegisterActivity, object : IRequester {
                override fun callback(result: Any?) {

                    when (result) {
                        null -> toast(getString(R.string.service_failed))
                        is RequesterRegister.Response -> {
                            if (result.success) {
                                login(phone, password)
                            } else {
                                toast(result.msg)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 验证验证码
     */
    private fun validateCode(phone: String, validate_code: String, password: String) {

        // The code is checked on the server first; a failure stops the chain before any account is
        // created.
        RequesterValidateCode().apply {

            mobilephone = phone
            this.validate_code = validate_code
            async(this@RegisterActivity, object : IRequester {
                override fun callback(result: Any?) {
                    when (result) {
                        null -> toast(getString(R.string.service_failed))
                        is RequesterValidateCode.Response -> {
                            if (result.success) {
                                sign(phone, password)
                            } else {
                                toast(result.msg)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 登录
     */
    private fun login(phone: String, password: String) {
        RequesterLogin().apply {
            this.user_type = "1"
            this.login_method = "1"
            mobilephone = phone
            // The password is sent as its MD5 hash here, unlike in the register request.
            this.password = MD5.getMD5(password)
            async(this@RegisterActivity, object : IRequester {
                override fun callback(result: Any?) {

                    when (result) {
                        null -> toast(getString(R.string.service_failed))
                        is RequesterLogin.Response -> {
                            if (result.success) {
                                // Copies the session into the shared login user and also caches
                                // the token under "user_token". An empty identification_state is
                                // stored as "0".
                                RespModule.loginUser.apply {
                                    token = result.data.token
                                    CacheUtil.saveObject("user_token", result.data.token)
                                    this.phone = result.data.mobilephone
                                    userID = result.data.id
                                    status =
                                        if (result.data.identification_state == "") "0" else result.data.identification_state


                                }
                                // The timer is stopped because this screen finishes right after
                                // opening MainActivity with tag 1.
                                downTimer.cancel()
                                setResult(RESULT_OK)
                                startActivity(Intent(this@RegisterActivity, MainActivity::class.java).apply {
                                    putExtra("tag", 1)
                                })

                                // Sets the push alias to the phone number just stored in
                                // loginUser.
                                JPushInterface.setAlias(
                                    App.instance, Constants.JPUSH_SET_ALIAS,
                                    RespModule.loginUser.phone
                                )

                                asyncBruthPoint("", Operation.DAILY_ACTIVITY, "")
                                // Setting RESULT_OK before finishing reports success to a caller
                                // that started this screen for a result.
                                finish()
                            } else {
                                toast(result.msg)
                            }
                        }
                    }
                }
            })
        }
    }
}
