/*
 * Form-encoded POST that sends token, id and mobilephone to the logout endpoint. Unlike most
 * replies here, its data is a plain String instead of a Data object.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/sys/logout", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestLogout extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public String data;
    }

    @ARequestParam
    public String token = "";

    /**
     * id and mobilephone start empty and are sent alongside the token.
     */
    @ARequestParam
    public String id = "";

    @ARequestParam
    public String mobilephone = "";

}
