/*
 * Describes a form-encoded POST to updateRzPersonal that carries personal or company details,
 * certificate data and two photos together with id and token, and reads back status fields plus an
 * empty Data.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * Unlike the other requesters here, none of these fields has an initializer, so each one is null
 * until assigned. Per its comment, id holds the user id, not an address or record id.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/m/app/api/user/updateRzPersonal")
public class RequesterUpdateRZ extends ABaseAndroidRequester {

    /**
     * 发货人类型
     */
    @ARequestParam
    public String consignor_type;

    /**
     * 真实姓名
     */
    @ARequestParam
    public String realname;

    /**
     * 证件类型
     */
    @ARequestParam
    public String certificate_type;

    /**
     * 证件号码
     */
    @ARequestParam
    public String certificate_no;

    /**
     * 企业名称
     */
    @ARequestParam
    public String orporation_name;

    /**
     * 社会信用代码
     */
    @ARequestParam
    public String social_credit_code;

    /**
     * 门头照
     */
    @ARequestParam
    public String doorhead_photo;

    /**
     * 营业执照
     */
    @ARequestParam
    public String licence_photo;

    /**
     * userid
     */
    @ARequestParam
    public String id;

    /**
     * token
     */
    @ARequestParam
    public String token;



    /**
     * This is a non-static inner class; success defaults to false, and code and msg default to
     * empty strings.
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
         * data
         */
        public Data data;
    }

    /**
     * Has no fields, so the update's outcome is judged from code, msg and success.
     */
    public class Data implements Serializable {

    }
}
