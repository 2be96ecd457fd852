/*
 * Form-encoded POST that sends the token and receives the latest messages as a list of Data
 * entries.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.List;

@ARequestType(type = "post", url = "https://api.service.example/v1/message/getMyLatestMsg", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestLatestMsg extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public List<Data> data;
    }

    /**
     * The String fields start as empty strings rather than null. hasRead is a String, not a
     * boolean, so read state has to be compared as text, and createTime is a 64-bit integer.
     */
    public static class Data implements Serializable {
        public String title = "";
        public String content = "";
        public String messageType = "";
        public String userId = "";
        public long createTime;
        public String hasRead = "";
        public int id;
    }

    @ARequestParam
    public String token = "";

}
