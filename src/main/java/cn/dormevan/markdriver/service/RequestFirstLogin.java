/*
 * Form-encoded POST that reports a user's position as coordinates, province, city and two codes.
 * Unlike its neighbours, it sends no token, only userId. The reply's Data body declares no fields.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/positon/atFirstLogin", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestFirstLogin extends ABaseAndroidRequester {
    @ARequestParam
    public String userId = "";

    /**
     * Longitude and latitude default to 0.0, which is itself a valid coordinate, so an unset value
     * cannot be told apart from a real zero reading.
     */
    @ARequestParam
    public double longitude = 0.0;
    @ARequestParam
    public double latitude = 0.0;
    @ARequestParam
    public String province = "";
    @ARequestParam
    public String city = "";

    @ARequestParam
    public String city_code = "";
    @ARequestParam
    public String area_code = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public static class Data implements Serializable {

    }
}
