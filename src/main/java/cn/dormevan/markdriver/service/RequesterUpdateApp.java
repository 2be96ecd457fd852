/*
 * Describes a form-encoded POST that asks for the latest version message, sending appType and
 * systemType and reading the version details into the nested Data.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * systemType is preset to "1", whereas appType starts empty; both are strings, not numbers.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/sys/versionMessage")
public class RequesterUpdateApp extends ABaseAndroidRequester {

    /**
     * 应用类型
     */
    @ARequestParam
    public String appType = "";

    /**
     * 系统类型
     */
    @ARequestParam
    public String systemType = "1";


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
     * Every field starts as an empty string. isImportant is text rather than a boolean, so callers
     * compare its string value instead of testing it as a flag.
     */
    public class Data implements Serializable {

        /**
         * 最新版本号
         */
        public String version = "";

        /**
         * 版本简介
         */
        public String summary = "";

        /**
         * 是否重要
         */
        public String isImportant = "";

        /**
         * 升级路径
         */
        public String downUrl = "";

    }
}
