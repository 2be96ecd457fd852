/*
 * Declares a form POST that sends userType, organCode, name and legalArea and receives
 * Response.data as a plain String.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/m/app/api/user/sign/getOrganizeAccount")
public class RequesterOrgCode extends ABaseAndroidRequester {
    /**
     * userType defaults to "0", unlike the "1" that user_type defaults to in RequesterLogin and
     * RequesterRegister; these are separate fields in separate requests.
     */
    @ARequestParam
    public String userType = "0";
    @ARequestParam
    public String organCode = "";
    @ARequestParam
    public String name = "";
    @ARequestParam
    public String legalArea = "";

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//:"string",
        public String msg = "";//:"string",
        public boolean success = false;//:true
        public String data;
    }
}
