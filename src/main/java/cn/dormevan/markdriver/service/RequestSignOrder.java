/*
 * Form-encoded POST that sends the token and an order_id to the order finish endpoint. The reply
 * carries code, msg and success around an empty Data body.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/order/isFinish", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestSignOrder extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    /**
     * Data has no fields, so only success, code and msg report the outcome.
     */
    public static class Data implements Serializable {

    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String order_id = "";
}
