/*
 * Declares a form POST whose only input is user_id; the reply maps into Response, with code, msg
 * and success as the outcome.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/isSign")
public class RequesterIsSign extends ABaseAndroidRequester {
    @ARequestParam
    public String user_id = "";//":"string"

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    /**
     * Data declares no fields, so a caller can read the outcome from Response only through code,
     * msg and success.
     */
    public class Data implements Serializable{

    }
}
