/*
 * Handles the balance-payment reply. A null result shows the service-failure toast. A successful
 * RequesterBalancePay.Response closes the owner's pay dialog and posts SDK_PAY_YE_FLAG to the
 * activity's mHandler. A failed response toasts the server's msg.
 */
package cn.dormevan.markdriver.order

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterBalancePay

import com.cyriza.qingdaoproject.base.toast

class BalancePayCallback(private val owner: PasswordCompleteListener, private val pwd: String) : IRequester {
    override fun callback(o: Any?) {
        if (o == null) owner.activity.toast(owner.activity.getString(R.string.service_failed))
        else when (o) {
            is RequesterBalancePay.Response -> {
                if (o.success) {
                    owner.payDialog.dismiss()
                    owner.activity.mHandler.sendEmptyMessage(Constants.SDK_PAY_YE_FLAG)
                } else owner.activity.toast(o.msg)
            }
        }
    }

}
