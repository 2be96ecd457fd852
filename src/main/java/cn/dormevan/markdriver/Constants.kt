/*
 * Holds app-wide constants in a companion object: key strings for stored user and login data,
 * string codes for authentication and tax types, and integer flags for payments and push alias
 * setting. All except the customer user type are declared var, so any code can reassign them at
 * runtime.
 */
package cn.dormevan.markdriver

class Constants {

    companion object {

        val USER_TYPE_CUSTOMER = "1"

        var IS_FIRST_LOGIN: String = "is_first_login"

        var SP_KEY_IS_FIRST_LOADING: String = "is_first_loading"

        var SP_KEY_USER_ID: String = "user_ID"

        var SP_KEY_USER_TOKEN: String = "user_token"

        var SP_KEY_USER_PHONE: String = "user_phone"

        var SP_KEY_ACCOUNT_ID: String = "ACCOUNT_ID"

        var SP_KEY_USER_NAME: String = "user_name"

        var SP_KEY_USER_ICON: String = "user_icon"

        var SP_KEY_USER_SIGN: String = "user_sign"

        var SP_KEY_USER_FLAG: String = "user_flag"

        var SP_KEY_USER_PAY_PWD: String = "user_pay_pwd"

        var SP_KEY_USER_STATUS: String = "user_headImg"

        var SP_KEY_USER_IDCARD: String = "id_card"

        /**
         * Authentication states are the strings "0" through "3", so they must be compared as
         * strings, not numbers.
         */
        var AUTHENTICATION_TYPE_NOT = "0"
        var AUTHENTICATION_TYPE_DOING = "1"
        var AUTHENTICATION_TYPE_REJECT = "2"
        var AUTHENTICATION_TYPE_PASS = "3"

        var GET_MSG_TIME: String = "get_msg_time"

        var TAX_TYPE_SPECAIL = "1"
        var TAX_TYPE_NORMAL = "2"

        var SP_KEY_DATA_HW = "HW_DATA"
        var SP_KEY_DATA_ZX = "ZX_DATA"
        var SP_KEY_DATA_CX = "CX_DATA"
        var SP_KEY_DATA_WQ = "WQ_DATA"
        /**
         * Each payment flag has its own integer value, so results from different payment paths can
         * be told apart.
         */
        var SDK_PAY_ALI_FLAG = 0x1111
        var SDK_PAY_WX_FLAG = 0x1112
        var SDK_PAY_YE_FLAG = 0x1113

        var JPUSH_SET_ALIAS = 0x9999

        /**
         * 微信注冊id
         */
        var WX_APP_ID: String = "YOUR_WX_APP_ID"
        var WX_APP_SECRET: String = "YOUR_WX_APP_SECRET"

    }


}
