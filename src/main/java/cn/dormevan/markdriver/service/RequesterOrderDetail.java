/*
 * Declares a form POST that takes order_id and token and returns one order's full detail.
 * Response.data is a Data that splits the reply into nested parts for order, receipt address, bid,
 * cost, driver and route information, plus a few top-level values. CostInfo holds a list of
 * TSupplyCost, and RequesterOrderList.Data reuses that same type for its supply_list.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://rest.service.example/v1/order/orderInfo")
public class RequesterOrderDetail extends ABaseAndroidRequester {
    @ARequestParam
    public String order_id = "";//string
    @ARequestParam
    public String token = "";//":"string"

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    /**
     * Data.isBid and OrderInfo.isBid are separate fields, as are Data.is_paid and each
     * TSupplyCost.is_paid; they sit at different levels of the reply object and nothing here keeps
     * them in step.
     */
    public class Data implements Serializable{
        public OrderInfo orderInfo;
        public ReceiptAddress receiptAddress;
        public OrderBidInfo orderBidInfo;
        public CostInfo costInfo;
        public int isBid;
        public DriverInfo driverInfo;
        public int is_paid;
        public int is_appraise;
        public String order_guarantee_amount;
        /**
         * routesInfo is declared as java.util.List while the other collections in this file use
         * ArrayList, so code reading it should rely only on the List interface.
         */
        public List<RouteInfo> routesInfo;
    }

    /**
     * OrderInfo uses camelCase names while OrderBidInfo, CostInfo and TSupplyCost use snake_case,
     * and no annotation here renames any field, so each field name is the only key spelling these
     * classes give.
     */
    public class OrderInfo implements Serializable{
        public String cost;
        public String transportOrderState;
        public String loadUnloadType;
        public String goodsCategory;
        public String temperatureRequirement;
        public String goodsWeight;
        public String goodsValue;
        public String orderNo;
        public String id;
        public String payable;
        public String postReceipt;
        public String goodsVolumn;
        public String payMode;
        public String userId;
        public String distance;
        public String freightCarSize;
        public String acceptNo;
        public String postReceiptExpressNumber;
        public String arrivalTime;
        public String goodsType;
        public String postReceiptAddressId;
        public String contractPath;
        /**
         * isBid is the only int in OrderInfo; cost, distance, goodsWeight and the rest are
         * Strings, so amounts must be parsed before any arithmetic.
         */
        public int isBid;
        public String postReceiptExpressPath;
    }

    public class OrderBidInfo implements Serializable{
        public int bid_count;
        public String average_appraise;
        public String chose_driver_name;
        public String chose_driver_phone;
        public String head_photo_path;
        public String taking_order_count;
        public int performance_member;
        public String freightCarNumber;
        public int is_driver_confirmed;
    }

    /**
     * TSupplyCost is also the element type of supply_list in RequesterOrderList.Data, so a change
     * to its fields affects both requesters' replies.
     */
    public class TSupplyCost implements Serializable{
        public String id;
        public String cost;
        public int is_paid;
        public String remarks;
        public String optime;
        public String transport_order_id;
        public String opuser_id;
    }

    /**
     * latitude and longitude are Strings here, as in RouteInfo, so any code that needs numbers has
     * to parse them.
     */
    public class ReceiptAddress implements Serializable{
        public String latitude;
        public String linkPhone;
        public String linkName;
        public String street;
        public String houseNumber;
        public String city;
        public String district;
        public String address;
        public String addressType;
        public String id;
        public String userId;
        public String longitude;
        public String province;
    }

    public class RouteInfo implements Serializable{
        public String latitude;
        public String auditingState;
        public String departureTime;
        public String arrivalTime;
        public String linkPhone;
        public String city;
        public String district;
        public String cost;
        public String linkName;
        public String street;
        public String address;
        public String id;
        public String routeState;
        public String receiptPath;
        public String longitude;
        public String addressId;
        public String province;
        public String routeType;
        /**
         * orderno is the only int in RouteInfo, so it cannot be null and reads 0 when unset.
         */
        public int orderno;
        public String departureMode;
        public String orderId;
    }

    public class CostInfo implements Serializable{
        public String service_cost;
        public String insurance;
        public String bounty;
        public String freight;
        /**
         * supply_list has no initializer and is null until assigned, so check it before iterating.
         */
        public ArrayList<TSupplyCost> supply_list;
        public String post_price;
        public String due;
        public String coupon;
        public String cost;
    }

    /**
     * DriverInfo has both realname and driver_name as separate String fields, and nothing here
     * links or copies one to the other.
     */
    public class DriverInfo implements Serializable{
        public String id;
        public String photoPath;
        public String certificateNo;
        public String freightCarNumber;
        public String certificateType;
        public String realname;
        public String mobilephone;
        public String driver_name;
    }
}
