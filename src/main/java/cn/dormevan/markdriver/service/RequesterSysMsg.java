/*
 * Declares a paged form POST that sends token, index and pagesize. Response.data holds paging
 * counts and records typed as RequesterUserMsg.Record.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/message/getSysAllMessage")
public class RequesterSysMsg extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//":"string"
    /**
     * index and pagesize default to 0 and must be set for each page; they are not named like the
     * pageIndex and pageSize fields of RequesterOrderList.
     */
    @ARequestParam
    public int index;//":0,
    @ARequestParam
    public int pagesize;//":0

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    public class Data implements Serializable{
        public int total;
        public int size;
        public int current;
        public int pages;
        /**
         * records reuses the Record type of RequesterUserMsg, so changes to that type affect this
         * reply too.
         */
        public ArrayList<RequesterUserMsg.Record> records;
    }
}
