/*
 * Declares the login form POST: four string parameters go out, and Response.data brings back a
 * Data with token, id, mobilephone and two more string fields.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/sys/login")
public class RequesterLogin extends ABaseAndroidRequester {
    /**
     * user_type and login_method both default to "1", so a caller that sets only mobilephone and
     * password still has that value in both.
     */
    @ARequestParam
    public String user_type = "1";//string
    @ARequestParam
    public String login_method = "1";//string
    @ARequestParam
    public String mobilephone = "";//string
    @ARequestParam
    public String password = "";//string

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//:"string",
        public String msg = "";//:"string",
        public boolean success = false;//:true
        public Data data;
    }

    /**
     * Every Data field is a String with no initializer, so any of them reads null until filled.
     */
    public class Data implements Serializable{
        public String token;
        public String first_login;
        public String id;
        public String mobilephone;
        public String identification_state;
    }
}
