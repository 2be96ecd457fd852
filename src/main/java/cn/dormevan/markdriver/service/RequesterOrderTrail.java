/*
 * Declares a form POST that sends only order_id and reads back a list of Data entries, each
 * holding address, status and time as strings.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(type = "post",dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/getOrderTrail")
public class RequesterOrderTrail extends ABaseAndroidRequester {
    @ARequestParam
    public String order_id = "";//:"string"

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        /**
         * data is null until assigned and may be empty, so callers should handle both cases before
         * reading entries.
         */
        public ArrayList<Data> data;
    }

    public class Data implements Serializable{
        public String address;
        public String status;
        public String time;
    }
}
