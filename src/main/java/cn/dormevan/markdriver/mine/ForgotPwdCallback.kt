/*
 * Handles the reply to the password update sent by ResetPwdClickListener, using that listener's
 * activity. A null reply shows the service-failure string. A successful Response toasts success
 * and closes the screen, an unsuccessful one toasts its msg, and any other object is ignored.
 */
package cn.dormevan.markdriver.mine

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequestUpdatePwd
import com.cyriza.qingdaoproject.base.toast

internal class ForgotPwdCallback(private val listener:ResetPwdClickListener) : IRequester {
    override fun callback(obj: Any?) {
        if (obj == null ){
            listener.activity.toast(listener.activity.getString(R.string.service_failed))
            return
        }

        if (obj is RequestUpdatePwd.Response){
            if (obj.success){
                listener.activity.toast("密码设置成功！")
                listener.activity.finish()
            }else{
                listener.activity.toast(obj.msg)
            }
        }

    }
}
