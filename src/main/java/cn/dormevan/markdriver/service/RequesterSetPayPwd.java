/*
 * Declares a form POST that sets an account payment password from six string parameters;
 * Response.data is typed Object.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/user/setAccountPayPwd")
public class RequesterSetPayPwd extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//string
    @ARequestParam
    public String user_id = "";//string
    @ARequestParam
    public String mobilephone = "";//string
    /**
     * payPwd is the only parameter here flagged md5 = true in its annotation.
     */
    @ARequestParam(md5 = true)
    public String payPwd = "";//string
    /**
     * update_method defaults to "1" and keeps that value unless a caller assigns another.
     */
    @ARequestParam
    public String update_method = "1";//string
    @ARequestParam
    public String transferCode = "";//string

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true,
        public Object data;
    }
}
