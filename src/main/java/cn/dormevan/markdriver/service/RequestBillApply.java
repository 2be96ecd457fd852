/*
 * Describes one form-encoded POST that asks for a tax invoice. The class annotation carries the
 * method and endpoint, the annotated String fields hold the parameters, and the nested Response
 * declares the shape of the reply. Callers fill the fields before the request goes out. Every
 * field starts as an empty string rather than null.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", url = "https://api.service.example/v1/m/app/api/user/doTaxInvoice", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestBillApply extends ABaseAndroidRequester {
    /**
     * Being inner rather than static, each Response belongs to an enclosing requester instance;
     * its data is the empty Data type.
     */
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public static class Data implements Serializable {

    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String address = "";
    /**
     * Amount travels as a String here, while the invoice history reply holds it as a double.
     */
    @ARequestParam
    public String amount = "";
    @ARequestParam
    public String applyTime = "";
    @ARequestParam
    public String bankaccountno = "";
    @ARequestParam
    public String bankname = "";
    @ARequestParam
    public String orderIds = "";
    @ARequestParam
    public String phone = "";
    @ARequestParam
    public String taxInvoiceType = "";
    @ARequestParam
    public String taxpayerNo = "";

    @ARequestParam
    public String title = "";

    @ARequestParam
    public String toAddress = "";
    @ARequestParam
    public String toCity = "";
    @ARequestParam
    public String toDistrict = "";
    @ARequestParam
    public String toLatitude = "";
    @ARequestParam
    public String toLongitude = "";
    @ARequestParam
    public String toName = "";
    @ARequestParam
    public String toPhone = "";
    @ARequestParam
    public String toProvince = "";
    @ARequestParam
    public String toStreet = "";

}
