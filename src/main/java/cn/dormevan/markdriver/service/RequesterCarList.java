package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Des:获取车型列表
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/init/getCarSizeList")
public class RequesterCarList extends ABaseAndroidRequester implements Serializable {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public ArrayList<List> data;
    }

//    code	是	响应码	String
//    msg	是	code 不为 success 时为提示信息	String
//    success	是	成功标志	boolean
//    data	是	返回数据	对象数组（详见data结构）


    public class List implements Serializable {
        public String id;
        public String freightCarType;
        public String freightCarSize;
        public String freightCarLoad;//批准载重
        public String freightCarLoadArea;
        public String freightCarVolume;

//        id	是	车型id	String
//        freightCarType	是	车型名称	String
//        freightCarSize	是	车型大小	String
//        freightCarLoad	是	批准载重	String
//        freightCarLoadArea	否	载货面积	String
//        freightCarVolume	是	车型体积	String
    }
}
