/*
 * Receives the WeChat payment result and relays it in two ways before closing. onCreate hands the
 * launching intent to the WeChat API, which calls back onReq or onResp on this activity. onResp
 * posts a pay_code message to RespModule.payHandler, if one is set, then broadcasts the raw error
 * code. It then clears that shared handler and finishes, so a handler is used for at most one
 * result and must be set before the result arrives.
 */
package cn.dormevan.markdriver.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.pay.WxPayBroadCastReceiver

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val msgApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID)
        // handleIntent reads the intent WeChat sent and calls onReq or onResp here.
        msgApi.handleIntent(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req: BaseReq?) {}

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp?) {
        if (RespModule.payHandler != null) {
            val mHandler: Handler = RespModule.payHandler!!
            val msg = Message()
            msg.what = Constants.SDK_PAY_WX_FLAG
            val bundle = Bundle()
            // A null resp counts as failure: errCode 0 gives pay_code 1, while -2 or null gives
            // -1.
            if (resp?.errCode == 0) {
                bundle.putInt("pay_code", 1)
            } else {
                bundle.putInt("pay_code", -1)
            }
            msg.data = bundle
            mHandler.sendMessage(msg)
        }
        // The screens registered for WxPayBroadCastReceiver hear of it too; pay_status 0 is
        // success, as errCode 0 is.
        sendBroadcast(Intent(WxPayBroadCastReceiver.WX_PAY_INTENT_FILTER).putExtra("pay_status", resp?.errCode ?: 1))
        // Cleared after each result, so the next result cannot reach this handler.
        RespModule.payHandler = null
        finish()
    }

}
