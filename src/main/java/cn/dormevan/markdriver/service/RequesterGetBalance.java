package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * 获取用户账户余额
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/user/getAccountBalance")
public class RequesterGetBalance extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "1";

    @ARequestParam
    public String userId = "1";


    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public class Data implements Serializable {
        public String accountState;//:"3",
        public String forzenBalance;//":"0.00",
        public String userId;//":"1",
        public String accountPassword;//":"",
        public String balance;//":"0.00",
        public String id;//":"1",
        public String remarks;//":""
    }

//    type	参数名称	参数类型	是否必须	参数说明
//    R	code	是	响应码	String
//    R	msg	是	code 不为 success 时为提示信息	String
//    B	success	是	成功标志	boolean
//    R	data	是	返回数据

//    accountState	是	账户状态	String
//    forzenBalance	是	冻结余额	String
//    userId	是	用户id	String
//    accountPassword	是	账户密码	String
//    balance	是	余额	String
//    id	是	账户id	String
//    remarks	是	备注	String
}
