/*
 * Declares the form POST that publishes an order with many string parameters. setAddress turns a
 * list of Address entries into JSON with Gson and stores it in the address parameter, so the whole
 * route travels as one string. Response.data returns an order_id.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/publishOrder")
public class RequesterSubmitOrder extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";//":"string"
    @ARequestParam
    public String user_id = "";//":"string"
    /**
     * From here on the parameters have no initializer and stay null until set, unlike token and
     * user_id, which start empty.
     */
    @ARequestParam
    public String goods_value;//":"string"
    @ARequestParam
    public String goods_weight;//":"string"
    @ARequestParam
    public String goods_volumn;//":"string"
    @ARequestParam
    public String address;//":"string"
    @ARequestParam
    public String load_unload_type;//":"string"
    @ARequestParam
    public String goods_category;//":"string"
    @ARequestParam
    public String post_receipt_address_id;//":"string"
    @ARequestParam
    public String temperature_requirement;//":"string"
    @ARequestParam
    public String is_bid;//":"string"
    @ARequestParam
    public String post_receipt;//":"string"
    @ARequestParam
    public String distance;//":"string"
    @ARequestParam
    public String pay_mode;//":"string"
    @ARequestParam
    public String freight_car_size;//":"string"
    @ARequestParam
    public String goods_type;//":"string"
    @ARequestParam
    public String arrival_time;//":"string"
    @ARequestParam
    public String transport_order_type;//":"string"
    @ARequestParam
    public String order_time;//":"string"
    @ARequestParam
    public String service_cost;//":"string"
    @ARequestParam
    public String freight;//":"string"
    @ARequestParam
    public String cost;//":"string"
    @ARequestParam
    public String route_cost;//":"string"
    @ARequestParam
    public String insurance;//":"string"
    @ARequestParam
    public String post_price;//":"string"

    /**
     * Gson writes each Address with its field names as keys and, by default, leaves out fields
     * that are null. For example, one entry with address_id "a1", route_type "1" and orderno "1"
     * gives [{"address_id":"a1","route_type":"1","orderno":"1"}]. An empty list gives [], and a
     * null list gives the text null. Each call replaces the previous value, so call it once the
     * list is complete and before the request is sent.
     */
    public void setAddress(List<Address> addresses){
        address = new Gson().toJson(addresses);
    }

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    public class Data implements Serializable{
        public String order_id;
    }

    /**
     * Address is a non-static inner class, so entries are made as requester.new Address();
     * route_type and orderno are Strings, so numbers must be given as text.
     */
    public class Address implements Serializable{
        public String address_id;
        public String route_type;//":"string",
        public String orderno;//":"string"
    }
}
