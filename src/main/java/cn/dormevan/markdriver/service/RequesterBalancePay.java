/*
 * Describes a POST request, with form data type, that pays an order from the user's account
 * balance. Token, order, user, password and amount are all Strings, and Response leaves data
 * untyped as Object.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * 余额付款
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/user/payByBalance")
public class RequesterBalancePay extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//	标识符

    @ARequestParam
    public String order_id = "";//	订单id

    @ARequestParam
    public String user_id = "";//    用户id

    /**
     * This is the only parameter here flagged md5 = true, the same flag RequestUpdatePwd puts on
     * its password.
     */
    @ARequestParam(md5 = true)
    public String account_password = "";//	账户密码

    @ARequestParam
    public String pay_amount = "";//	支付金额

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Object data;
    }
}
