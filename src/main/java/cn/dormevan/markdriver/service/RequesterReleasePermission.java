/*
 * Declares a form POST that takes only token and returns a Data with two int fields, order_debt
 * and order_num_over.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/getPublishPermission")
public class RequesterReleasePermission extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//":"string"

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    public class Data implements Serializable{
        /**
         * Both fields are ints, so they read 0 rather than null when unset, and that 0 cannot be
         * told apart from a reply that sent 0.
         */
        public int order_debt;
        public int order_num_over;
    }
}
