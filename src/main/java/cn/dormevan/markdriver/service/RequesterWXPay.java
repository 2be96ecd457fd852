/*
 * Describes a form-encoded POST to weixin/pay/preOrder that sends a transport order's price,
 * description and client details, and reads the returned payment parameters into Data.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * appType is preset to "1" and payType to "APP"; the other seven fields start empty. price is a
 * String, so the amount goes as text in whatever format the caller builds.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/weixin/pay/preOrder")
public class RequesterWXPay extends ABaseAndroidRequester{

    /**
     * 运输Id
     */
    @ARequestParam
    public String transportOrderId = "";

    /**
     * 价格
     */
    @ARequestParam
    public String price = "";

    /**
     * body
     */
    @ARequestParam
    public String body = "";

    /**
     * 在线支付类型
     */
    @ARequestParam
    public String onlineTransType = "";

    /**
     * 终端Ip
     */
    @ARequestParam
    public String ip = "";

    /**
     * 用户Id
     */
    @ARequestParam
    public String userId = "";

    /**
     * token
     */
    @ARequestParam
    public String token = "";

    /**
     * 应用类型
     */
    @ARequestParam
    public String appType = "1";

    /**
     * 支付类型
     */
    @ARequestParam
    public String payType = "APP";

    /**
     * success defaults to false and data stays null until filled, so check both before reading
     * payment fields.
     */
    @ARequestResult
    public class Response implements Serializable{

        /**
         * 状态码
         */
        public String code = "";

        /**
         * 状态信息
         */
        public String msg = "";

        /**
         * 是否成功
         */
        public boolean success = false;

        /**
         * 支付信息
         */
        public Data data;

    }

    /**
     * Every field is a String and starts null. Names such as appid, mch_id, nonce_str, prepay_id
     * and sign follow WeChat Pay parameter names as they stand, mixing snake_case with camelCase.
     */
    public class Data implements Serializable{

        public String appid;
        public String sign;
        public String nonce_str;
        public String prepay_id;
        public String timestamp;
        public String code_url;
        public String outTradeNo;
        public String paySign;
        public String mch_id;

    }

}
