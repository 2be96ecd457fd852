/*
 * Runs the password login screen. It wires the forgot-password and agreement links, shows the
 * clear and show-password icons only while their fields have text, and on the login button checks
 * the input before sending a login request. The checks run in order (phone length, non-empty
 * password, agreement checkbox) and stop at the first failure with a toast. On success the shared
 * RespModule.loginUser is filled from the reply, the token is cached, the main screen is started
 * and the host LoginActivity is finished.
 */
package cn.dormevan.markdriver

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.quavobex.alib.encryption.MD5
import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.CacheUtil
import cn.jpush.android.api.JPushInterface
import cn.dormevan.markdriver.base.App
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.VerifyActivity
import cn.dormevan.markdriver.service.RequesterLogin

import com.cyriza.qingdaoproject.base.toast
import com.cyriza.qingdaoproject.base.requireView

class LoginByPwdFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root there is no parent to build LayoutParams from, so the layout_
        // attributes on the layout's root element are ignored.
        return inflater.inflate(R.layout.fragment_login_pwd, null /* root */)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.forgetTv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                startActivity(Intent(activity, VerifyActivity::class.java).putExtra(BaseActivity.ARG_VERIFY_TYPE, VerifyActivity.TYPE_FORGOT_PWD))
            }
        })
        requireView().findViewById<TextView>(R.id.loginItem).setOnClickListener { startActivity(
            Intent(activity, MarkItemActivity::class.java).apply {
                putExtra("title", "注册服务协议")
                putExtra("url", getString(R.string.login_register_item))
            }
        ) }

        // When the host was started with tag 1, the current loginUser's phone is copied into the
        // name field before the user is cleared; swapping these two calls would read the phone
        // after it was cleared.
        if (activity!!.intent.getIntExtra("tag", -1) == 1) {
            requireView().findViewById<EditText>(R.id.nameEt).setText(RespModule.loginUser.phone)
            RespModule.clearUser()
        }

        requireView().findViewById<ImageView>(R.id.clearIv).setOnClickListener {
            requireView().findViewById<EditText>(R.id.nameEt).setText("")
        }

        // The clear icon is shown only while the phone field has text: typing one digit shows it,
        // and deleting the last digit hides it.
        requireView().findViewById<EditText>(R.id.nameEt).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 0){
                    requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Toggles between a hidden and a visible password. The check reads as inputType !=
        // (TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD) because infix or binds tighter than
        // !=. So any type other than hidden, including the visible one, switches back to hidden.
        requireView().findViewById<ImageView>(R.id.showIv).setOnClickListener {
            val selectionStart = requireView().findViewById<EditText>(R.id.pwdEt).selectionStart
            if (requireView().findViewById<EditText>(R.id.pwdEt).inputType != InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                requireView().findViewById<EditText>(R.id.pwdEt).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                requireView().findViewById<EditText>(R.id.pwdEt).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            // The cursor position saved before the switch is put back after the new inputType is
            // set.
            requireView().findViewById<EditText>(R.id.pwdEt).setSelection(selectionStart)
        }

        // The show icon follows the same rule as the clear icon, but watches the password field.
        requireView().findViewById<EditText>(R.id.pwdEt).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 0){
                    requireView().findViewById<ImageView>(R.id.showIv).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.showIv).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        requireView().findViewById<Button>(R.id.loginBt).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.nameEt).text.toString()
            val pwd = requireView().findViewById<EditText>(R.id.pwdEt).text.toString()
            login(phone, pwd)
        }
    }

    private fun login(phone: String, pwd: String) {
        // The phone must be exactly 11 characters and no digit check is made. A 10-character entry
        // is rejected, while any 11 characters pass.
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        if (pwd.isEmpty()) {
            toast("请输入密码")
            return
        }
        if (!requireView().findViewById<CheckBox>(R.id.checkbox).isChecked) {
            toast("请先阅读并同意冷链马甲协议")
            return
        }

        (activity as BaseActivity).showLoadingDialog()
        RequesterLogin().apply {
            this.user_type = "1"
            this.login_method = "1"
            this.mobilephone = phone
            // Only the MD5 digest of the password goes into the request, not the typed text.
            this.password = MD5.getMD5(pwd)
        }.async(activity as BaseActivity, object : IRequester {
            override fun callback(resp: Any?) {
                (activity as BaseActivity).dismissLoadingDialog()
                // A null response is reported as a service failure. Any response that is not a
                // RequesterLogin.Response matches no branch, so it only closes the loading dialog.
                when {
                    resp == null -> toast(getString(R.string.service_failed))
                    resp is RequesterLogin.Response -> {
                        if (resp.success) {
                            val loginUser = RespModule.loginUser
                            loginUser.token = resp.data.token!!
                            CacheUtil.saveObject("user_token", resp.data.token)
                            loginUser.phone = resp.data.mobilephone
                            loginUser.userID = resp.data.id
                            // An empty identification_state is stored as status "0"; any other
                            // value is kept as it is.
                            loginUser.status =
                                if (resp.data.identification_state == "") "0" else resp.data.identification_state
                            // After MainActivity starts, the push alias is set to the phone just
                            // saved. Then the host is cast to LoginActivity, notified and
                            // finished.
                            startActivity(Intent(activity, MainActivity::class.java))
                            JPushInterface.setAlias(App.instance, Constants.JPUSH_SET_ALIAS, RespModule.loginUser.phone)
                            (activity as LoginActivity).asyncBruthPoint("", Operation.DAILY_ACTIVITY, "")
                            (activity as LoginActivity).loginSuccessed()
                            (activity as LoginActivity).finish()
                        } else {
                            // A failed login shows the server's message and leaves both fields as
                            // typed.
                            toast(resp.msg)
                        }
                    }
                }
            }
        })
    }
}
