/*
 * Form-encoded POST that looks up one driver by driver_id, with the token. The reply's data is a
 * single Data object rather than a list.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/m/app/api/user/driver/getDriverDetail", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestDriverInfo extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public static class Data implements Serializable {
        /**
         * average_appraiseInt is a String despite its name, so it needs parsing before numeric
         * comparison; finish_order_count and id are ints.
         */
        public String average_appraiseInt;
        public String driver_name;
        public int finish_order_count;
        public int id;
        /**
         * This is a primitive boolean, so it reads false whenever it is not set.
         */
        public boolean is_performanceMember;
        public String photo_path;
        public String realname;
    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String driver_id = "";
}
