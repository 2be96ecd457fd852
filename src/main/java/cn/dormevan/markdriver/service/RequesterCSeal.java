package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 *
 * 获取组织印章
 *
 * 参数
 *
 * type	参数名称	参数类型	是否必须	参数说明
 * R	hText	是	哈希字符串	String
 * R	qText	是	签名字符串	String
 * R	organCode	是	组织机构代码	String
 * R	name	是	姓名	String
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/sign/getOrganizeSealSimple")
public class RequesterCSeal extends ABaseAndroidRequester {
    @ARequestParam
    public String hText = "";
    @ARequestParam
    public String qText = "";
    @ARequestParam
    public String organCode = "";
    @ARequestParam
    public String name = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public String data;
//        type	参数名称	参数类型	是否必须	参数说明
//        R	code	是	响应码	String
//        R	msg	是	code 不为 success 时为提示信息	String
//        B	success	是	成功标志	boolean
//        R	data	是	返回数据	String
    }
}
