package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Des:获取交易记录
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/transaction/getTransaction2")
public class RequesterFinList extends ABaseAndroidRequester {
    @ARequestParam
    public String current = "";

    @ARequestParam
    public String size = "";

    @ARequestParam
    public String token = "";//	标识符

    @ARequestParam
    public String userAccountId = "";//：用户账户id

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;

        /**
         * type	参数名称	参数类型	是否必须	参数说明
         * R	code	是	响应码	String
         * R	msg	是	code 不为 success 时为提示信息	String
         * B	success	是	成功标志	boolean
         * R	data	是	返回数据	对象
         */

        public Data data;
    }

    public class Data implements Serializable {
        public int orderCount;

        public ArrayList<OrderList> orderList;
        public ArrayList<DetailList> detailList;

        /**
         * type	参数名称	参数类型	是否必须	参数说明
         * R	orderCount	是	订单数量	Int
         * B	orderList	是	订单列表	对象数组
         * B	detailList	是	交易列表	对象数组
         */
    }

    public class DetailList implements Serializable {
        public int id;//:3,
        public int user_account_transaction_id;//:2,
        public long transDate;//:1526976000000,
        public double amount;//:-200.00,
        public String orderNo;//:"2016022400000005",
        public String typename;//:"运输代垫服务费",
        public int side;//:1,
        public int transtype_id;//:2,
        public int payable_transaction_detail_id;//:3

        /**
         * id	是	app交易详情主键	Int
         * user_account_transaction_id	是	app交易记录主键	Int
         * transDate	是	订单交易日期	Long
         * amount	是	交易金额	BigDecimal
         * orderNo	是	订单号	String
         * typename	是	交易类型名称	String
         * side	是	借贷标志(1:借;2:贷)	Int
         * transtype_id	是	交易类型	Int
         * payable_transaction_detail_id	是	交易详情外键	Int
         */
    }

    public class OrderList {
        public int id;//":2,
        public int userAccountId;//":2,
        public long transDate;//":1526976000000,
        public int transportOrderId;//":1,
        public String transportVoucherRouteId;
        public double amount;//":10.88,
        public String bankAccountId;//	银行账户
        public String alipayNo;//	支付宝流水号
        public int transcategoryId;//;":2,
        public String wechatNo;//	微信流水号
        public String payOther;//	支付其他
        public String onlineTransactionOrderNo;//	支付流水号
        public ArrayList<DetailList> detailList;
    }
}
