package cn.dormevan.markdriver.order

import android.os.Message
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterOrderPay
import com.alipay.sdk.app.PayTask
import com.cyriza.qingdaoproject.base.toast

class AliPayCallback : IRequester {
    private var activity: SpecialOrderDetailActivity;

    constructor(activity: SpecialOrderDetailActivity) {
        this.activity = activity;
    }

    override fun callback(obj: Any?) {
        // Dismissed before any check so the loading dialog closes on null, failed or unexpected
        // responses alike; only a successful RequesterOrderPay.Response goes on to payment.
        activity.dismissLoadingDialog()
        if (obj == null) {
            toast(activity, activity.getString(R.string.service_failed));
        } else {
            if (obj is RequesterOrderPay.Response) {
                if (obj.success) {

                    val payRunnable = Runnable { // 构造PayTask 对象
                        val alipay = PayTask(activity)
                        // 调用支付接口，获取支付结果
                        val result = alipay.payV2(obj.data, true)
                        // The SDK_PAY_ALI_FLAG branch of SpecialOrderDetailHandler casts obj to
                        // Map<String, String>, so obj must stay the payV2 result.
                        val msg = Message()
                        msg.what = Constants.SDK_PAY_ALI_FLAG
                        msg.obj = result
                        activity.mHandler.sendMessage(msg)
                    }

                    // 必须异步调用
                    val payThread = Thread(payRunnable)
                    payThread.start()
                }
            }

        }
    }
}
