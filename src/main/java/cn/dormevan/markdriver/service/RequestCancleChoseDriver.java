/*
 * Form-encoded POST that names an order and a driver through order_id and driver_id, along with
 * the token. Its reply has code, msg and success fields and an empty Data body.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/bid/consignorCancelConfirm", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestCancleChoseDriver extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    /**
     * Data declares no fields, so success, code and msg are the only outcome the caller can
     * inspect.
     */
    public static class Data implements Serializable {

    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String order_id = "";
    @ARequestParam
    public String driver_id = "";
}
