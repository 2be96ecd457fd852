/*
 * Describes a POST request, with form data type, that deletes one shipper address by id for the
 * given token and userId. Response carries an empty Data.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * Des:删除货主地址
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/address/deleteAddress")
public class RequesterDelAddress extends ABaseAndroidRequester {
    /**
     * This field has no initializer, so it stays null until set, unlike token and userId. It has
     * the same type as the String id in RequesterAddressList.List.
     */
    @ARequestParam
    public String id;

    @ARequestParam
    public String token = "";//	标识符
    @ARequestParam
    public String userId = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public class Data implements Serializable {

    }
}
