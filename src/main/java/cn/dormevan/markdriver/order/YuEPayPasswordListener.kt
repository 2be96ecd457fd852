/*
 * Runs once the payment password is fully entered. It builds a balance-pay request from the
 * logged-in user's id and token, the order's cost and id, and the password. It then sends the
 * request asynchronously, and YuEPayCallback handles the reply.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterBalancePay
import cn.dormevan.markdriver.view.PasswordView

class YuEPayPasswordListener(
        val fragment: OrderListFragment,
        val position: Int,
        val payDialog: BaseDialog
) : PasswordView.OnPaymentPwdCompleteListener {
    override fun onPay(pwd: String) {
        RequesterBalancePay().apply {
            user_id = RespModule.getLoginUser().userID
            token = RespModule.getLoginUser().token
            // Cost may have been set earlier by PaySocialOrderPriceClickListener or defaulted to
            // "0" by the check listeners.
            pay_amount = fragment.orderList[position].cost
            account_password = pwd
            order_id = fragment.orderList[position].id
        }.async(fragment.activity as BaseActivity, YuEPayCallback(this, pwd))
    }
}
