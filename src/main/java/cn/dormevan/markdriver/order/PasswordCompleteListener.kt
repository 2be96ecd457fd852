/*
 * Turns a completed password entry into a balance payment. onPay fills a RequesterBalancePay with
 * the logged-in user's id and token, the order's due amount and id, and the typed password. It
 * then sends the request asynchronously, with a BalancePayCallback that reports back through
 * activity and payDialog.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterBalancePay

import cn.dormevan.markdriver.view.PasswordView

/**
 * BalancePayCallback dismisses the dialog on success.
 */
class PasswordCompleteListener(
    val activity: SpecialOrderDetailActivity, val payDialog: BaseDialog
) : PasswordView.OnPaymentPwdCompleteListener {
    override fun onPay(pwd: String) {
        RequesterBalancePay().also { request ->
            request.user_id = RespModule.getLoginUser().userID
            request.token = RespModule.getLoginUser().token
            // orderObj must already be loaded before the password is completed, or the !! throws
            // NullPointerException.
            activity.orderObj!!.run {
                request.pay_amount = costInfo.due
            }
            request.account_password = pwd
            activity.orderObj!!.run {
                request.order_id = orderInfo.id
            }
            request.async(activity, BalancePayCallback(this, pwd))
        }
    }
}
