/*
 * Form-encoded POST carrying only the token and an order_id. The reply exposes code, msg and
 * success around an empty Data body.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/bid/consignorCancelConfirm", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestFinishOrder extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    /**
     * Data has no fields, so success and code are the only result.
     */
    public static class Data implements Serializable {

    }

    /**
     * Both parameters are Strings that start empty, not null.
     */
    @ARequestParam
    public String token = "";
    @ARequestParam
    public String order_id = "";

}
