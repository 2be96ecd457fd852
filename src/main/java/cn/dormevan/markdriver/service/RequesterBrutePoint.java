/*
 * Describes a POST request, with form data type, that uploads one tracking-point event. The event
 * records the user, the operation and event ids, the transport order, the related and system
 * items, and the app and mobile OS versions. Every parameter is a String that starts empty.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * 上传埋点信息
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/brutingpoint/insertDate")
public class RequesterBrutePoint extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";  //  标识符
    /**
     * This field is spelled userid, all lower case, where the other requesters here use userId.
     */
    @ARequestParam
    public String userid = "";  //  用户id
    @ARequestParam
    public String operationtype = "";  //  操作类型id --
    @ARequestParam
    public String eventid = "";   //  事件id --
    @ARequestParam
    public String transportorderid = "";    //  运输单id --
    @ARequestParam
    public String correspond_item = "";   //  事件对应关联的项 --
    @ARequestParam
    public String system_item = "";   //  系统项 --
    @ARequestParam
    public String software_version = "";    //  软件版本
    @ARequestParam
    public String mobile_system_version = "";   //  移动端系统版本

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";//响应码	String
        public String msg = "";//code 不为 success 时为提示信息	String
        public boolean success = false;//成功标志	boolean
        /**
         * Here data is a plain String that starts empty rather than a nested object, so it is not
         * null before a reply is read.
         */
        public String data = "";//返回数据	String
    }
}
