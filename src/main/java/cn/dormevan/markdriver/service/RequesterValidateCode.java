/*
 * Describes a form-encoded POST to getValidated with a phone number and a verification code,
 * answered only with status fields and an empty Data.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * Both parameters start as empty strings rather than null.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/getValidated")
public class RequesterValidateCode extends ABaseAndroidRequester {

    /**
     * 手机号
     **/
    @ARequestParam
    public String mobilephone = "";

    /**
     * 验证码
     **/
    @ARequestParam
    public String validate_code = "";

    /**
     * data is typed with the qualified name RequesterValidateCode.Data, which is the same nested
     * Data declared below.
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
        public RequesterValidateCode.Data data;
    }

    /**
     * With no fields, success and code carry the whole verification result.
     */
    public class Data implements Serializable {

    }
}
