/*
 * Describes a POST request, with form data type, that pages through a user's orders that can still
 * be invoiced. The caller sets pageIndex, pageSize, token and userId. The reply's data is a list
 * of flat Data order records whose snake_case fields cover route, start and end addresses, cargo,
 * cost and driver.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Des:获取可开票订单列表
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/getCanInvoiceOrder")
public class RequesterBillList extends ABaseAndroidRequester {
    /**
     * Both paging fields are ints with no initializer, so each is 0 unless the caller sets it.
     */
    @ARequestParam
    public int pageIndex;
    @ARequestParam
    public int pageSize;
    @ARequestParam
    public String token = "";//	标识符
    @ARequestParam
    public String userId = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public ArrayList<Data> data;
    }

    /**
     * Unlike Response in this file and the Data classes of the other requesters, this class is
     * static. An instance can therefore be built without an enclosing RequesterBillList.
     */
    public static class Data implements Serializable {
        public int id;//:2,
        public String pay_mode;//:"1",
        public String goods_category;//":"2",
        public String goods_type;//:"1",
        public String goods_weight;//:"50",
        public String goods_volumn;//":"2",
        public String transport_order_state;//:"5",
        public String order_time;//:"2018-04-21 18:25:11",
        public String transport_order_type;//:"2",
        public String is_bounty;
        /**
         * Only id, route_num and driver_id are ints; every other field is a String, including
         * coordinates, cost and distance.
         */
        public int route_num;//:1,
        public String start_address_latitude;//:"22.724535",
        public String start_address_longitude;//:"113.918659",
        public String end_address_city;
        public String cost;//":291.25,
        public String end_address_district;
        public String order_no;//:"201804210002",
        public String driver_name;
        public String driver_phone;
        public String distance;//:"11.77",
        public String start_address_city;
        public String start_address_province;
        public String temperature_requirement;//:"41",
        public String phone_num;
        public String freight_car_size;//:"42",
        public String start_address_district;
        public int driver_id;//:"9",
        public String end_address_province;
    }
}
