/*
 * Form-encoded POST that sends the token and gets back a list of point records, each one a Data
 * entry.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.List;

@ARequestType(type = "post", url = "https://api.service.example/v1/user/getUserPointDetailList", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestPoint extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public List<Data> data;
    }


    /**
     * Each record holds point alongside beforePoint and afterPoint as ints, with pointDate as a
     * 64-bit integer and userPointId and pointTypeId as int ids.
     */
    public static class Data implements Serializable {
        public int id;
        public int point;
        public long pointDate;
        public int userPointId;
        public int pointTypeId;
        public String remarks;
        public int beforePoint;
        public int afterPoint;
    }

    @ARequestParam
    public String token = "";
}
