/*
 * Describes a POST request, with form data type, that fetches all of a user's saved shipper
 * addresses for a token and userId. The reply's data is a list of the nested List records, which
 * hold the same address fields RequesterAddAddress sends, plus an id.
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
 * Des:获取货主地址列表
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/address/getAllAddress")
public class RequesterAddressList extends ABaseAndroidRequester implements Serializable {
    @ARequestParam
    public String token = "";//	标识符
    @ARequestParam
    public String userId = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        /**
         * List here names the nested class below, not java.util.List, which this file does not
         * import.
         */
        public ArrayList<List> data;
    }

//    code	是	响应码	String
//    msg	是	code 不为 success 时为提示信息	String
//    success	是	成功标志	boolean
//    data	是	返回数据	对象数组（详见data结构）


    public class List implements Serializable {
        public String province;
        public String city;
        public String latitude;
        public String linkName;
        public String houseNumber;
        public String street;//街道
        public String address;
        /**
         * RequesterAddAddress does not send this field; it is a String, like the id parameter of
         * RequesterDelAddress.
         */
        public String id;
        public String linkPhone;
        public String longitude;
        public String district;//地区
    }
}
