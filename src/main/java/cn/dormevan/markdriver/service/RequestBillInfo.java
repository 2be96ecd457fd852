/*
 * Form-encoded POST for one invoice's detail together with the orders it covers. The id,
 * taxInvoiceType and userId parameters, with the token, pick the record, and the reply's data is a
 * list of Data entries. Each entry holds invoice header fields side by side with order fields such
 * as orderNo, cost and the goods measures.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.List;

@ARequestType(type = "post", url = "https://api.service.example/v1/m/app/api/user/getInvoiceIncludeOrder", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestBillInfo extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public List<Data> data;
    }

    /**
     * Amount, cost and the goods measures are doubles, whereas all coordinates are Strings and
     * need parsing before any numeric use.
     */
    public static class Data implements Serializable {
        public String address;
        public double amount;
        public long applyTime;
        public String bankaccountno;
        public String bankname;
        public double cost;
        public String goodsCategory;
        public double goodsVolumn;
        public double goodsWeight;
        public int id;
        public long makeTime;
        public String orderNo;
        public String payMode;
        public String phone;
        public String postReceiptExpressCorp;
        public String postReceiptExpressNumber;
        public String postReceiptExpressPicPath;
        public String startAddressCity;
        public String startAddressDistrict;
        public String startAddressLongitude;
        public String startAddressProvince;
        public String taxInvoiceType;
        public String taxState;
        public String taxpayerNo;
        public String temperatureRequirement;
        public String title;
        public String toAddress;
        public String toCity;
        public String toDistrict;
        public String toLatitude;
        public String toLongitude;
        public String toName;
        public String toPhone;
        public String toProvince;
        public String transportOrderState;
    }

    @ARequestParam
    public String token = "";
    /**
     * Like every parameter here, id is a String, so an int id, such as the one in the history
     * reply, has to be converted to text before it is set.
     */
    @ARequestParam
    public String id = "";
    @ARequestParam
    public String taxInvoiceType = "";
    @ARequestParam
    public String userId = "";

}
