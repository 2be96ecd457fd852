/*
 * Describes a POST request, with form data type, that changes a customer's password. The five
 * annotated public fields are the request parameters, and the nested Response receives the reply.
 * Callers fill in the fields on an instance before passing it to the inherited requester
 * machinery.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * 修改密码
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/sys/updatePassword")
public class RequestUpdatePwd extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//	标识符

    @ARequestParam
    public String mobilephone = "";//	客户手机号

    /**
     * This is the only parameter in this request flagged md5 = true, as is the account password in
     * RequesterBalancePay.
     */
    @ARequestParam(md5 = true)
    public String password = "";//	客户密码

    @ARequestParam
    public String update_method = "1";//	1 客户端更改密码 2客服更改密码

    @ARequestParam
    public String transferCode = "";//    验证码

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Object data;
    }
}
