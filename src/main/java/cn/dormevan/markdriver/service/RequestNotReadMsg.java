/*
 * Form-encoded POST that sends the token and a time string. It gets back two unread counts, one
 * for messages and one for system notices.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/message/getMyNoReadSysNoticeAndMsgCount", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestNotReadMsg extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public static class Data implements Serializable {
        /**
         * Both counts are ints, so a missing value reads as 0, the same as having no unread items.
         */
        public int Message;
        public int SystemNotice;
    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String time = "";
}
