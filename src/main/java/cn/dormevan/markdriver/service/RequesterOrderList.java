/*
 * Declares a paged form POST for published orders, filtered by user, order type, state, appraisal
 * and bounty settings. Response.data is an OrderList that holds the paging counts and the records
 * of the current page. Each record is a Data whose supply_list reuses
 * RequesterOrderDetail.TSupplyCost.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/getPublishedOrderList")
public class RequesterOrderList extends ABaseAndroidRequester {
    /**
     * Every string filter starts empty rather than null.
     */
    @ARequestParam
    public String token = "";//":"string"
    @ARequestParam
    public String user_type = "";//":"string"
    @ARequestParam
    public String transport_order_type = "";//":"string"
    @ARequestParam
    public String user_id = "";//":"string"
    @ARequestParam
    public String transport_order_state = "";//":"string"
    @ARequestParam
    public String is_appraise = "";//":"string"
    /**
     * isBounty and bounty_time_type are booleans defaulting to false, so they always hold a value
     * and have no unset state apart from false.
     */
    @ARequestParam
    public boolean isBounty = false;//":true,
    @ARequestParam
    public boolean bounty_time_type = false;//":true,
    /**
     * pageIndex and pageSize have no initializer and default to 0, so a caller paging through
     * results must set both before each request.
     */
    @ARequestParam
    public int pageIndex;//":0,
    @ARequestParam
    public int pageSize;//":0

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public OrderList data;
    }

    /**
     * records has no initializer and is null until assigned, so check it before iterating.
     */
    public class OrderList implements Serializable{
        public int total;
        public int size;
        public int current;
        public ArrayList<Data> records;
        public int pages;
    }

    /**
     * Data is static, so it can be created without an enclosing RequesterOrderList, unlike
     * Response and OrderList.
     */
    public static class Data implements Serializable{
        public String id;//:"string",
        public String freight_car_size;//":"string",
        public String order_time;//":"string",
        public String temperature_requirement;//":"string",
        public String load_unload_type;//":"string",
        public int transport_order_type;//":0,
        public String end_address_district;//":"string",
        public String goods_category;//":"string",
        public String end_address_province;//":"string",
        public String is_bounty;//":"string",
        public int transport_order_state;//":0,
        public String cost;//":"string",
        public String pay_mode;//":"string",
        public int route_num;//":0,
        public String goods_weight;//":"string",
        public String order_no;//":"string",
        /**
         * is_chose, is_appraise, is_paid, post_receipt, bid_count and is_bid are ints while
         * is_bounty is a String, so checks on these values differ by field type.
         */
        public int is_chose;//":0,
        public String freight;//":"string",
        public String phone_num;//":"string"
        public int is_appraise;
        public int is_paid;
        public String goods_volumn;
        public String due;
        public String end_address_city;
        public String insurance;
        public String start_address_province;
        public String post_price;
        public int post_receipt;
        public String post_receipt_express_number;
        public String start_address_city;
        public String driver_id;
        public int bid_count;
        public int is_bid;
        public String service_cost;
        /**
         * TSupplyCost is a non-static inner class of RequesterOrderDetail, so creating one in code
         * needs an enclosing RequesterOrderDetail instance.
         */
        public ArrayList<RequesterOrderDetail.TSupplyCost> supply_list;
        public String start_address_district;
        public String driver_name;
        public String driver_phone;
    }
}
