/*
 * Pays an order's freight from the account balance once the password view reports a completed
 * password. It fills a balance-pay request from the logged-in user, the entered password and the
 * activity's order, then sends it asynchronously. A successful reply closes the pay dialog and
 * signals the activity's handler; a failed reply or a null result shows a toast.
 */
package cn.dormevan.markdriver.order

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterBalancePay
import cn.dormevan.markdriver.view.PasswordView
import com.cyriza.qingdaoproject.base.toast

class PayPasswordCompleteListener(private val  activity: SocialOrderDetailActivity,private val payDialog:BaseDialog):PasswordView.OnPaymentPwdCompleteListener{
    override fun onPay(pwd: String) {
        val request= RequesterBalancePay().apply {
            user_id= RespModule.getLoginUser().userID
            token= RespModule.getLoginUser().token
            // Both orderObj reads use !!, so this throws unless the activity has loaded its order
            // before the password is completed.
            pay_amount= activity.orderObj!!.costInfo.freight
            account_password=pwd
            order_id=activity.orderObj!!.orderInfo.id
        }
        request.async(activity,object :IRequester{
            override fun callback(obj: Any?) {
                // A null result gets the generic service-failure text; a non-null result of any
                // other type is ignored.
                if (obj == null) {
                    toast(activity,activity.getString(R.string.service_failed))
                }else if(obj is RequesterBalancePay.Response) {
                    if (obj.success){
                        payDialog.dismiss()
                        // What follows a balance payment is left to the activity's handler, keyed
                        // by SDK_PAY_YE_FLAG.
                        activity.mHandler.sendEmptyMessage(Constants.SDK_PAY_YE_FLAG)
                    }else{
                        toast(activity,obj.msg)
                    }
                }
            }
        })
    }
}
