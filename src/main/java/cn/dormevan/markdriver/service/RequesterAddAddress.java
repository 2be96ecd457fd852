/*
 * Describes a POST request, with form data type, that saves a shipper address; the endpoint name
 * covers both saving and updating. The annotated fields are the parameters, and Response carries
 * the reply with an empty Data body.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * Des:新增货主地址
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/address/saveOrUpdateAddress")
public class RequesterAddAddress extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//	标识符
    @ARequestParam
    public String userId = "";
    /**
     * City through street have no initializer, so any left unset stay null, unlike token and
     * userId, which start empty.
     */
    @ARequestParam
    public String city;
    @ARequestParam
    public String province;
    @ARequestParam
    public String address;
    @ARequestParam
    public String linkName;
    @ARequestParam
    public String linkPhone;
    @ARequestParam
    public String longitude;
    @ARequestParam
    public String latitude;
    @ARequestParam
    public String houseNumber;
    @ARequestParam
    public String district;
    @ARequestParam
    public String street;

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    /**
     * Declares no fields, so the reply's outcome is read from code, msg and success.
     */
    public class Data implements Serializable {

    }
}
