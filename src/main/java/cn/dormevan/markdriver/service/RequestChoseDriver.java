/*
 * Form-encoded POST naming an order and a driver by string ids, with the session token. It has the
 * same field layout as the cancel-choice request but carries its own endpoint in the annotation.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/bid/consignorConfirm", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestChoseDriver extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    /**
     * Empty placeholder, so the outcome is read from success, code and msg only.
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
