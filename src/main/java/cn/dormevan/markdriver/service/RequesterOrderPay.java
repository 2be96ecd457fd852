/*
 * Declares a form POST that asks for an Alipay payment for a transport order. All eight parameters
 * are Strings, and Response.data comes back as a single String. QRBody and QRCode describe a
 * nested shape, a sign plus a precreate response with out_trade_no and qr_code, and Response
 * itself refers to neither.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/third/payByAlipay")
public class RequesterOrderPay extends ABaseAndroidRequester {
    @ARequestParam
    public String transportOrderId = "";//string
    /**
     * amount is a String, so any number must be formatted as text before it is assigned.
     */
    @ARequestParam
    public String amount = "";//string
    @ARequestParam
    public String body = "";//string
    @ARequestParam
    public String onlineTransType = "";//string
    @ARequestParam
    public String subject = "";//string
    @ARequestParam
    public String timeout = "";//string
    @ARequestParam
    public String userId = "";//string
    @ARequestParam
    public String payOther = "";//string  //支付方

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public String data;
    }

    /**
     * QRCode has its own code and msg, distinct from those in Response; they sit at different
     * levels of the data.
     */
    public class QRCode implements Serializable{
        public String out_trade_no;
        public String qr_code;
        public String code;
        public String msg;
    }

    public class QRBody implements Serializable{
        public String sign;
        public QRCode alipay_trade_precreate_response;
    }
}
