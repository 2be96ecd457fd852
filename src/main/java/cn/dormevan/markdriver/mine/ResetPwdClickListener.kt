/*
 * Validates the reset form when the button is tapped and, if the form passes, sends the password
 * update. Checks run in order: new password present, new password accepted by
 * StringUtils.valicodePwd, confirmation present, both equal. The first failure shows a toast and
 * stops. The request then goes out asynchronously, and ForgotPwdCallback, given this listener,
 * reports the outcome through activity.
 */
package cn.dormevan.markdriver.mine

import android.view.View
import android.widget.EditText
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestUpdatePwd
import cn.dormevan.markdriver.utils.StringUtils
import com.cyriza.qingdaoproject.base.toast

/**
 * activity is a public val because ForgotPwdCallback reaches the screen through it.
 */
internal class ResetPwdClickListener(val activity: ForgotPwdActivity) :View.OnClickListener{
    override fun onClick(v: View?) {
        if (activity.findViewById<EditText>(R.id.pwdEt).text.isEmpty()){
            activity.toast("请输入密码")
            return
        }

        if (!StringUtils.valicodePwd(activity.findViewById<EditText>(R.id.pwdEt).text.toString())){
            activity.toast("请设置6-14位字母+数字组成的密码")
            return
        }

        if (activity.findViewById<EditText>(R.id.confirmPwdEt).text.isEmpty()){
            activity.toast("请再次输入密码")
            return
        }

        if (activity.findViewById<EditText>(R.id.pwdEt).text.toString() != activity.findViewById<EditText>(R.id.confirmPwdEt).text.toString()){
            activity.toast("请确认输入的密码一致！")
            return
        }

        val request = RequestUpdatePwd().apply {
            token = RespModule.loginUser.token
            mobilephone = activity.intent.getStringExtra("phone")
            password = activity.findViewById<EditText>(R.id.pwdEt).text.toString()
            update_method = "1"
        }
        request.async(activity,ForgotPwdCallback(this))
    }

}
