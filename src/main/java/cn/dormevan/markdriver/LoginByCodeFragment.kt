/*
 * Drives a sign-in screen where the user enters a phone number and an SMS code. The code button
 * checks for an 11-digit number, locks itself behind a 60-second countdown and requests a code.
 * The login button checks the number, the code and the agreement checkbox, then sends a login
 * request with method "2". On success it fills the shared RespModule.loginUser from the response,
 * caches the token, sets a push alias to the phone and opens the main screen before finishing the
 * host. The host activity must be a LoginActivity, because both request callbacks cast it to that
 * type.
 */
package cn.dormevan.markdriver

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.quavobex.alib.encryption.MD5
import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.CacheUtil
import cn.jpush.android.api.JPushInterface
import cn.dormevan.markdriver.base.App
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.ForgotPwdActivity
import cn.dormevan.markdriver.service.RequesterGetCode
import cn.dormevan.markdriver.service.RequesterLogin

import com.cyriza.qingdaoproject.base.toast
import kotlinx.android.synthetic.main.fragment_login_code.*

class LoginByCodeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_code, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()

        //tag为1时回填登录用户的手机号并清除登录用户
        // A missing extra gives -1, so only an explicit tag of 1 fills in the number.
        if (activity!!.intent.getIntExtra("tag", -1) == 1) {
            // The listeners are already attached at this point, so this setText fires the watcher
            // and shows the clear icon for the prefilled number.
            nameEt.setText(RespModule.loginUser.phone)
            // The phone is copied into the field first, then the shared login user is cleared.
            RespModule.clearUser()
        }
    }

    private fun initListener() {
        loginBt.setOnClickListener {
            login(nameEt.text.toString(), pwdEt.text.toString())
        }

        //冷链马甲协议
        loginItem.setOnClickListener {
            startActivity(Intent(activity, MarkItemActivity::class.java).apply {
                putExtra("title", "注册服务协议")
                putExtra("url", getString(R.string.login_register_item))
            })
        }

        //名称后的删除按钮
        clearIv.setOnClickListener { nameEt.setText("") }
        // Only afterTextChanged does work: the clear icon is visible while the field has at least
        // one character and gone when it is empty.
        nameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length!! > 0) {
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

    private fun getCode() {
        val phone = nameEt.text.toString()
        // The length must be exactly 11, so a 10-digit entry only shows the toast and leaves the
        // button and timer untouched.
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }

        // The button is locked and the countdown starts before the request is sent. It therefore
        // stays locked for the full 60 seconds even if the request fails, and only onFinish
        // unlocks it.
        codeBt.isClickable = false
        codeBt.isEnabled = false
        downTimer.start()

        val requesterGetCode = RequesterGetCode()
        requesterGetCode.mobilephone = phone
        requesterGetCode.async(activity as LoginActivity, object : IRequester {
            override fun callback(result: Any?) {
                // A null result counts as a service failure. A non-null result of any other type
                // than RequesterGetCode.Response gets no message at all.
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else {
                    if (result is RequesterGetCode.Response) {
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

    //显示倒计时
    private var downTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // This check lets a tick or finish that arrives after the view is gone return without
            // touching the button.
            if (codeBt == null) {
                return
            }
            codeBt.text = "重新获取"
            codeBt.isClickable = true
            codeBt.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            if (codeBt == null) {
                return
            }
            // millisUntilFinished is the remaining time in milliseconds; integer division truncates, so 59500 shows
            // as "59S".
            codeBt.text = (millisUntilFinished / 1000).toString() + "S"
            // Each tick disables the button again, so it stays locked for the whole countdown.
            codeBt.isEnabled = false
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further ticks once the fragment is destroyed.
        if (downTimer != null) {
            downTimer.cancel()
        }
    }

    private fun login(name: String, pwd: String) {
        // The checks run in order and the first one that fails shows its toast and returns. The
        // loading dialog appears only after all three pass.
        if (name.length != 11) {
            toast("请输入正确的手机号")
            return
        }

        if (pwd.isEmpty()) {
            toast("请输入验证码")
            return
        }

        if (!checkbox.isChecked) {
            toast("请先阅读并同意冷链马甲协议")
            return
        }

        (activity as BaseActivity).showLoadingDialog()
        val requesterLogin = RequesterLogin().apply {
            user_type = Constants.USER_TYPE_CUSTOMER
            login_method = "2"
            mobilephone = name
            // login_method was set to "2" just above, so the typed code is sent as is and MD5 is
            // not applied.
            password = if (login_method == "2") pwd else MD5.getMD5(pwd)
        }
        requesterLogin.async(activity as BaseActivity, object : IRequester {
            override fun callback(result: Any?) {
                (activity as BaseActivity).dismissLoadingDialog()
                // A result that is neither null nor a Response falls through with no message,
                // after the dialog has already been dismissed.
                when (result) {
                    null -> toast(getString(R.string.service_failed))
                    is RequesterLogin.Response -> {
                        if (result.success) {
                            val loginUser = RespModule.loginUser
                            loginUser.token = result.data.token
                            // The token is written to the cache under "user_token" as well as to
                            // the in-memory user.
                            CacheUtil.saveObject("user_token", result.data.token)
                            loginUser.phone = result.data.mobilephone
                            loginUser.userID = result.data.id
                            // An empty identification_state is stored as "0"; any other value,
                            // such as "2", is kept unchanged.
                            loginUser.status =
                                if (result.data.identification_state == "") "0" else result.data.identification_state
                            // The countdown is cancelled so no more ticks reach the button after
                            // login.
                            downTimer.cancel()
                            //设置极光推送别名
                            JPushInterface.setAlias(App.instance, Constants.JPUSH_SET_ALIAS, RespModule.loginUser.phone)
                            // MainActivity is started first, so on a first login ForgotPwdActivity
                            // is launched after it and opens on top of it.
                            startActivity(Intent(activity, MainActivity::class.java))

                            if (result.data?.first_login == "1") {
                                //去修改密码
                                startActivity(Intent(activity, ForgotPwdActivity::class.java).apply {
                                    putExtra("phone", name)
                                })
                            }

                            (activity as LoginActivity).asyncBruthPoint("", Operation.DAILY_ACTIVITY, "")
                            (activity as LoginActivity).loginSuccessed()
                            (activity as LoginActivity).finish()
                        } else {
                            // On a failed login the server's msg is shown and the user stays on
                            // this screen.
                            toast(result.msg)
                        }
                    }
                }
            }
        })
    }
}
