/*
 * Describes a form-encoded POST that sends a profile image as a base64 string with token and user
 * id, and reads back status fields plus the image URL.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * token and id start as "1" rather than empty like the other requesters, and file starts empty.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/m/app/api/user/updateHeaderImg")
public class RequesterUploadIcon extends ABaseAndroidRequester {

    /**
     * token
     **/
    @ARequestParam
    public String token="1";

    /**
     * userid
     **/
    @ARequestParam
    public String id="1";

    /**
     * 图片的base64格式
     **/
    @ARequestParam
    public String file="";

    /**
     * Here data is a plain String, per its comment the stored image URL, rather than a nested Data
     * object as in the other requesters in this package.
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
         * data image url
         */
        public String data;
    }
}
