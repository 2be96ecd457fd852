package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * Des:获取验证码
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/getValidateCode")
public class RequesterGetCode extends ABaseAndroidRequester {
    @ARequestParam
    public String mobilephone = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;

        public Data data;
    }

//    type	参数名称	参数类型	是否必须	参数说明
//    R	code	是	响应码	 String
//    R	msg	是	code 不为 success 时为提示信息	 String
//    B	success	是	成功标志	 boolean
//    R	data	是	返回数据	 Object


    public class Data implements Serializable {
        public String validate_code = "";//	验证码	 String
    }
}
