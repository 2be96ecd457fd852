/*
 * Declares a form POST that sends an appraisal text and scores for an order as seven string
 * parameters. Callers read the reply only through Response's code, msg and success.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/judgeOrder")
public class RequesterOrderJudge extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//":"string"
    @ARequestParam
    public String appraise = "";//":"string"
    @ARequestParam
    public String order_id = "";//":"string",
    /**
     * total_score, service_manner and service_speed are Strings, so any numeric score must be
     * turned into text before it is assigned.
     */
    @ARequestParam
    public String total_score = "";//":"string",
    @ARequestParam
    public String object_user_id = "";//":"string",
    @ARequestParam
    public String service_manner = "";//":"string",
    @ARequestParam
    public String service_speed = "";//":"string"

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    /**
     * Data is static and empty, unlike the inner Response, so it can be built without a requester
     * instance.
     */
    public static class Data implements Serializable{

    }
}
