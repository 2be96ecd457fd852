/*
 * Declares a form POST that sends idcard, mobile and realName and receives Response.data as a
 * plain String, the same reply shape as RequesterOrgCode.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/m/app/api/user/sign/getPersonSeal")
public class RequesterPSeal extends ABaseAndroidRequester {
    /**
     * All three parameters start empty rather than null and are not checked here, so any
     * validation of these values must happen before they are assigned.
     */
    @ARequestParam
    public String idcard = "";
    @ARequestParam
    public String mobile = "";
    @ARequestParam
    public String realName = "";

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//:"string",
        public String msg = "";//:"string",
        public boolean success = false;//:true
        public String data;
    }
}
