/*
 * Handles the balance-payment response for a request sent by YuEPayPasswordListener.
 */
package cn.dormevan.markdriver.order

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterBalancePay

import com.cyriza.qingdaoproject.base.toast

class YuEPayCallback(
        private val parent: YuEPayPasswordListener,
        private val pwd: String) : IRequester {
    override fun callback(resp: Any?) {
        // A null response shows the service_failed string.
        if (resp == null) parent.fragment.toast(parent.fragment.getString(R.string.service_failed))
        else if (resp is RequesterBalancePay.Response) {
            // On success, the password dialog closes and the fragment's handler gets
            // SDK_PAY_YE_FLAG. On failure, the server's msg is shown. A response of any other type
            // is ignored.
            if (resp.success) {
                parent.payDialog.dismiss()
                parent.fragment.mHandler.sendEmptyMessage(Constants.SDK_PAY_YE_FLAG)
            } else
                parent.fragment.toast(resp.msg)
        }
    }
}
