package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

//"code": "",
//        "msg": ""
//        "success": false,
//        "data": {
//        "freight":"",
//        "post_price":"",
//        "insurance":"",
//        "service_cost":"",
//        "bounty":"",
//        "coupon":"",
//        "cost":""
//        }
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/order/calculateCost")
public class RequesterCalculateFreight extends ABaseAndroidRequester {
    @ARequestParam
    public String distance = "";//	距离

    @ARequestParam
    public String route_num = "";//	单据数量

    @ARequestParam
    public String post_receipt = "";//	回单费用 (0 为不需要返单多少元)

    @ARequestParam
    public String pay_mode = "";//	支付方式：1 微信支付宝 2 网银 3 余额 4 货到付款 5 密码 6银行转账7现金

    @ARequestParam
    public String goods_value = "";//	货值

    @ARequestParam
    public String bounty = "";//	赏金

    @ARequestParam
    public String coupon = "";//	优惠卷

    @ARequestParam
    public String car_type = "";//	车型id

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public class Data implements Serializable {
        public String freight;//:"",
        public String post_price;//:"",
        public String insurance;//:"",
        public String service_cost;//":"",
        public String bounty;//":"",
        public String coupon;//":"",
        public String cost;//":""
    }

//    type	参数名称	参数类型	是否必须	参数说明
//    R	code	是	响应码	String
//    R	msg	是	code 不为 success 时为提示信息	String
//    B	success	是	成功标志	boolean
//    R	data	是	返回数据	对象（详见data结构）
}
