/*
 * Declares a form POST that sends token, order_id and user_id for an order and returns
 * Data.remaining as a String.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/order/stickyOrder")
public class RequesterTopOrder extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//":"string"

    @ARequestParam
    public String order_id = "";//":"string"

    @ARequestParam
    public String user_id = "";  //":"string"


    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    public class Data implements Serializable {
        /**
         * remaining is a String, so a caller that wants a count must parse it, and must handle
         * null when data is absent.
         */
        public String remaining;
    }
}
