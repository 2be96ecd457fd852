/*
 * Declares a form POST for a short list of a user's published orders, with no code of its own. The
 * two @ARequestParam fields are the inputs. The @ARequestResult class Response is the reply shape,
 * and its data list holds one Data entry per order. Any sending or reply handling comes from
 * ABaseAndroidRequester, because this class adds no methods.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM
, url = "https://rest.service.example/v1/order/getPublishedLatestFiveOrderList")
public class RequesterHomeList extends ABaseAndroidRequester {
    /**
     * Both parameters start as empty strings, so they are never null unless a caller assigns null.
     */
    @ARequestParam
    public String token = "";//string
    @ARequestParam
    public String user_id = "";//string

    /**
     * Response is a non-static inner class, so each instance is tied to an enclosing
     * RequesterHomeList, and outside code must write requester.new Response() to build one.
     */
    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//:"string",
        public String msg = "";//:"string",
        public boolean success = false;//:true
        /**
         * data has no initializer and stays null until assigned, unlike code, msg and success.
         */
        public ArrayList<Data> data;
    }

    public class Data implements Serializable{
        public String id;//:"string",
        public String start_address_city;//:"string",
        public String start_address_district;//:"string",
        public String temperature_requirement;//:"string",
        public String goods_weight;//":"string",
        public String goods_volumn;//":"string",
        public String goods_category;//":"string",
        public String end_address_province;//":"string",
        public String end_address_district;//":"string",
        public String is_bounty;//":"string",
        public String order_no;//":"string",
        public String freight_car_size;//":"string",
        /**
         * transport_order_state, route_num and transport_order_type are ints while every other
         * Data field is a String, so only these three cannot be null.
         */
        public int transport_order_state;//":0,
        public String head_photo_path;//":"string",
        public String phone_num;//":"string",
        public String driver_name;//":"string",
        public String cost;//":"string",
        public String distance_from_driver;//":"string",
        public String driver_phone;//":"string",
        public String order_time;//":"string",
        public String load_unload_type;//":"string",
        public String pay_mode;//":"string",
        public String end_address_city;//":"string",
        public String start_address_province;//":"string",
        public int route_num;//":0,
        public int transport_order_type;//":0
    }
}
