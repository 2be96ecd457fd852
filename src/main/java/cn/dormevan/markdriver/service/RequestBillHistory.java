/*
 * Form-encoded POST that fetches a user's invoice records, selected by the token and userId
 * parameters. The reply's data is a list with one Data entry per record.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.List;

@ARequestType(type = "post", url = "https://api.service.example/v1/m/app/api/user/getHistoryInvoice", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestBillHistory extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public List<Data> data;
    }

    /**
     * One invoice record, with typed numbers: amount is a double, and applyTime and makeTime are
     * 64-bit integers. The recipient coordinates arrive as strings.
     */
    public static class Data implements Serializable {
        public String address;//	地址	string
        public double amount;//申请开票总金额	number
        public long applyTime;//	申请时间	integer(int64)
        public String bankaccountno;//	银行账号	string
        public String bankname;//	银行名称	string
        public int id;// 	发票记录ID	integer(int32)
        public long makeTime;//	创建时间	integer(int64)
        public String phone;//	下票人电话	string
        public String taxInvoiceType;//	抬头类型	string
        public String taxState;//	状态	string
        public String taxpayerNo;//	纳税人识别号	string
        public String title;//	抬头	string
        /**
         * The to* fields match, by name and String type, the recipient parameters of the invoice
         * application request.
         */
        public String toAddress;
        public String toCity;
        public String toDistrict;
        public String toLatitude;
        public String toLongitude;
        public String toName;
        public String toPhone;
        public String toProvince;
        public String toStreet;
    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String userId = "";

}
