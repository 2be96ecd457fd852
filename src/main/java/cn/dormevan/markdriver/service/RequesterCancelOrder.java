/*
 * Describes a POST request, with form data type, that cancels one order, identified by order_id
 * and sent with token. Response carries an empty Data, so the outcome comes from code, msg and
 * success.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * Des:取消订单
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/order/cancelOrder")
public class RequesterCancelOrder extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//	标识符

    @ARequestParam
    public String order_id = "";//	订单id

    /**
     * Response is an inner, non-static class, so each instance is bound to an enclosing
     * RequesterCancelOrder.
     */
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public class Data implements Serializable {

    }
}
