/*
 * Describes a POST request, with form data type, that loads one user's profile and counters by id.
 * Response wraps a single Data record that mixes identity and verification details, order counts,
 * points, coupons and balance.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/getUser")
public class RequesterGetUser extends ABaseAndroidRequester {
    /**
     * Both parameters start as "1" rather than empty, so a request sent without setting them still
     * carries that value.
     */
    @ARequestParam
    public String token = "1";//	标识符

    @ARequestParam
    public String id = "1";//	用户ID


    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;

        public Data data;
    }

    public class Data implements Serializable {
        public String id;

        public String user_quality;
        public String realname;
        public String mobilephone;
        public String sign_count;
        public String certificate_type;
        /**
         * The order counters, total_point and coupon_num are ints, while sign_count is a String.
         */
        public int unjudge_order_num;
        public String certificate_no;
        public String password;
        public int total_point;
        public String identification_state;
        public String photo_path;
        public String user_type;
        public int unpay_order_num;
        public int unsign_order_num;
        public int coupon_num;
        public long register_date;
        public boolean isSetAccountPassword;
        /**
         * Here balance is a float, while RequesterGetBalance.Data holds balance as a String.
         */
        public float balance;
        public String userAccountId;
        public long identification_date;
    }
}
