/*
 * Declares the registration form POST: user_type, mobilephone and password go out. Response.data
 * is typed Object, so its shape is left open.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/sys/register")
public class RequesterRegister extends ABaseAndroidRequester {
    @ARequestParam
    public String user_type = "1";//string
    @ARequestParam
    public String mobilephone = "";//string
    /**
     * password is the only parameter here flagged md5 = true in its annotation; user_type and
     * mobilephone have no such flag.
     */
    @ARequestParam(md5 = true)
    public String password = "";//string

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//:"string",
        public String msg = "";//:"string",
        public boolean success = false;//:true
        public Object data;
    }
}
