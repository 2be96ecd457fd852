/*
 * Describes a paged form-encoded POST for the user's messages: index and pagesize choose the page,
 * token goes with them, and the reply's Data holds one page of Record items plus paging counters.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * index and pagesize are ints with no initializer, so they stay 0 unless the caller sets them.
 */
@ARequestType(type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://rest.freight-api.example/v1/message/getMyAllMessage")
public class RequesterUserMsg extends ABaseAndroidRequester {

    /**
     * 分页参数
     */
    @ARequestParam
    public int index;

    /**
     * 分页参数
     */
    @ARequestParam
    public int pagesize;

    /**
     * token
     */
    @ARequestParam
    public String token = "";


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

    public class Data implements Serializable {

        /**
         * records is null until filled, so readers must handle a missing list as well as an empty
         * one. The counters below are Strings, so comparing current with pages needs parsing
         * first; compared as text, "10" sorts before "9".
         */
        public ArrayList<Record> records;
        /**
         * 总条数
         */
        public String total;

        /**
         * 每页条数
         */
        public String size;

        /**
         * 当前页数
         */
        public String current;

        /**
         * 总页数
         */
        public String pages;
    }


    /**
     * createTime is the only numeric field, a long, while ids and flags are strings; hasRead is
     * checked by its text value, not as a boolean.
     */
    public class Record implements Serializable {

        /**
         * 用户ID
         */
        public String userId;

        /**
         * 消息id
         */
        public String id;

        /**
         * 创建时间
         */
        public long createTime;

        /**
         * 是否已读
         */
        public String hasRead;

        /**
         * 信息内容
         */
        public String content;

        /**
         * 消息标题
         */
        public String title;

        /**
         * 消息类型
         */
        public String messageType;


    }
}
