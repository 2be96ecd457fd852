/*
 * Describes a form-encoded POST that saves or updates a user address: the annotated public fields
 * are declared as the request parameters, and the nested Response, with its Data, is declared as
 * the shape of the reply.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * The annotation fixes the method, the body encoding and the endpoint. token, userId and id start
 * as empty strings, while every location and contact field has no initializer and stays null until
 * the caller assigns it.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/m/app/api/user/address/saveOrUpdateAddress")
public class RequesterUpdateAddress extends ABaseAndroidRequester {

    /**
     * token
     */
    @ARequestParam
    public String token = "";

    /**
     * userId
     */
    @ARequestParam
    public String userId = "";

    /**
     * 地址id
     */
    @ARequestParam
    public String id = "";

    /**
     * 省
     */
    @ARequestParam
    public String province;

    /**
     * 市
     */
    @ARequestParam
    public String city;

    /**
     * 区
     */
    @ARequestParam
    public String district;

    /**
     * 街
     */
    @ARequestParam
    public String street;

    /**
     * 门牌号
     */
    @ARequestParam
    public String houseNumber;

    /**
     * 地址
     */
    @ARequestParam
    public String address;

    /**
     * 纬度
     */
    @ARequestParam
    public String latitude;

    /**
     * 经度
     */
    @ARequestParam
    public String longitude;

    /**
     * 联系人姓名
     */
    @ARequestParam
    public String linkName;

    /**
     * 联系人手机号
     */
    @ARequestParam
    public String linkPhone;


    /**
     * This is a non-static inner class, so an instance can only exist through an enclosing
     * requester; until filled, success is false and code and msg are empty.
     */
    @ARequestResult
    public class Response implements Serializable {

        /**
         * status code
         */
        public String code = "";

        /**
         * status msg
         */
        public String msg = "";

        /**
         * status boolean
         */
        public boolean success = false;


        /**
         * Data
         */
        public Data data;
    }

    /**
     * Has no fields, so the outcome of a save rests on code, msg and success alone.
     */
    public class Data implements Serializable {

    }
}
