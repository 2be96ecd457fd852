/*
 * Form-encoded POST that pages through the bids on one order. bid_sort and taking_time_sort choose
 * the ordering, and pageIndex and pageSize choose the page. The reply wraps one page in BidList:
 * records holds the Data rows, and current, pages, size and total describe the paging.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(type = "post", url = "https://api.service.example/v1/bid/consignorGetQuoteSort", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestGetQuoteSort extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public BidList data;
    }

    /**
     * Inner rather than static, like Response, so each BidList is tied to an enclosing requester
     * instance.
     */
    public class BidList implements Serializable {
        public int current;
        public int pages;
        public ArrayList<Data> records;
        public int size;
        public int total;
    }

    public static class Data implements Serializable {
        public String average_appraise;
        public String average_taking_time;
        public String current_bid;
        public int driver_id;
        public String driver_name;
        public String freight_car_size;
        public String goods_volumn;
        public String goods_weight;
        /**
         * is_chose and performance_member are ints, not booleans, so they must be compared against
         * numeric values.
         */
        public int is_chose;
        public int order_id;
        public int performance_member;
        public String phone_num;
        public int taking_order_count;
    }

    @ARequestParam
    public String token = "";
    @ARequestParam
    public String order_id = "";
    @ARequestParam
    public String bid_sort = "";
    @ARequestParam
    public String taking_time_sort = "";
    /**
     * pageIndex and pageSize have no initializer, so they start at 0 until set.
     */
    @ARequestParam
    public int pageIndex;
    @ARequestParam
    public int pageSize;
}
