/*
 * Holds the REST endpoint addresses the app calls as compile-time string constants, each built by
 * appending a versioned path to one shared base address. They sit in a companion object, so
 * callers read them as Endpoints.URL_Name without creating an instance. The paths fall into
 * families: /v1/sys for account actions, /v1/order and /v1/bid for shipping orders and driver
 * quotes, /v1/message for messages, /v1/user and /v1/m/app/api/user for the user's profile,
 * balance, addresses, seals and invoices, and /v1/init for reference data such as car sizes,
 * banners and the data dictionary.
 */
package cn.dormevan.markdriver.service

/**
 * Has no members besides its companion object, so it serves only as a namespace for the constants.
 */
class Endpoints {

    companion object {


        /**
         * Every URL below is assembled from this value through string templates, which Kotlin
         * resolves at compile time for const val. Because const values are inlined where they are
         * read, a change of host only reaches code that is recompiled against it.
         */
        const val BASE_URL = "https://rest.service.example"

        /**
         * Register, login and logout share the /v1/sys prefix, while the verification-code request
         * sits directly under /v1, as does URL_ValidateCode.
         */
        const val URL_Register = "$BASE_URL/v1/sys/register"
        const val URL_GetCode = "$BASE_URL/v1/getValidateCode"
        const val URL_Login = "$BASE_URL/v1/sys/login"
        /**
         * This path uses the longer /v1/m/app/api/user prefix, like the address, seal, invoice,
         * driver-detail and transaction paths. Other account calls such as URL_SetPayPwd,
         * URL_GetBalance and URL_DriverLocation use the shorter /v1/user prefix instead.
         */
        const val URL_GetUser = "$BASE_URL/v1/m/app/api/user/getUser"
        /** 退出登录 */
        const val URL_Logout = "$BASE_URL/v1/sys/logout"
        const val URL_HomeList = "$BASE_URL/v1/order/getPublishedLatestFiveOrderList"
        /**
         * Sits under /v1/bid together with URL_ChoseDriver and URL_CancleChoseDriver, the quote
         * and driver-confirmation calls.
         */
        const val URL_GetQuoteSort = "$BASE_URL/v1/bid/consignorGetQuoteSort"
        const val URL_LatestMsg = "$BASE_URL/v1/message/getMyLatestMsg"
        const val URL_UpdateApp = "$BASE_URL/v1/sys/versionMessage"
        const val URL_TopOrder = "$BASE_URL/v1/order/stickyOrder"
        const val URL_IsSign = "$BASE_URL/v1/order/isSign"
        const val URL_OrderList = "$BASE_URL/v1/order/getPublishedOrderList"
        /**
         * The three address paths share the /v1/m/app/api/user/address prefix and differ only in
         * their last segment.
         */
        const val URL_DelAddress = "$BASE_URL/v1/m/app/api/user/address/deleteAddress"
        const val URL_AddressList = "$BASE_URL/v1/m/app/api/user/address/getAllAddress"
        const val URL_AddAddress = "$BASE_URL/v1/m/app/api/user/address/saveOrUpdateAddress"
        /** 获取订单详情 */
        const val URL_OrderDetail = "$BASE_URL/v1/order/orderInfo"
        const val URL_SubmitOrder = "$BASE_URL/v1/order/publishOrder"
        /** 订单运费*/
        const val URL_CalculateFreight = "$BASE_URL/v1/order/calculateCost"
        const val URL_ReleasePermission = "$BASE_URL/v1/order/getPublishPermission"
        /** 取消运单 */
        const val URL_CancelOrder = "$BASE_URL/v1/order/cancelOrder"
        /** 删除订单 */
        const val URL_DeleteOrder = "$BASE_URL/v1/order/deleteOrder"
        /** 司机位置 */
        const val URL_DriverLocation = "$BASE_URL/v1/user/getDriverLocation"
        const val URL_UserMsg = "$BASE_URL/v1/message/getMyAllMessage"
        /** 系统消息 */
        const val URL_SystemMsg = "$BASE_URL/v1/message/getSysAllMessage"
        /** 我的消息 */
        const val URL_GetMineMsg = "$BASE_URL/v1/message/getMyAllMessage"
        /** 未读消息 */
        const val URL_NotReadMsg = "$BASE_URL/v1/message/getMyNoReadSysNoticeAndMsgCount"
        const val URL_UpdateRZ = "$BASE_URL/v1/m/app/api/user/updateRzPersonal"
        /** 设置支付密码 */
        const val URL_SetPayPwd = "$BASE_URL/v1/user/setAccountPayPwd"
        /** 修改密码 */
        const val URL_UpdatePwd = "$BASE_URL/v1/sys/updatePassword"
        /** 余额支付*/
        const val URL_YuEPay = "$BASE_URL/v1/user/payByBalance"
        /**
         * Balance, Alipay and WeChat payment each use a different prefix: /v1/user, /v1/third and
         * /v1/weixin/pay.
         */
        const val URL_OrderPay = "$BASE_URL/v1/third/payByAlipay"
        /** 微信支付 */
        const val URL_WxPay = "$BASE_URL/v1/weixin/pay/preOrder"
        const val URL_GetBalance = "$BASE_URL/v1/user/getAccountBalance"
        /** 选择司机 */
        const val URL_ChoseDriver = "$BASE_URL/v1/bid/consignorConfirm"
        /** 取消选择司机 */
        const val URL_CancleChoseDriver = "$BASE_URL/v1/bid/consignorCancelConfirm"
        /** 物流轨迹 */
        const val URL_OrderTrail = "$BASE_URL/v1/order/getOrderTrail"
        /** 订单评价 */
        const val URL_OrderJudge = "$BASE_URL/v1/order/judgeOrder"
        /** 订单是否完成 */
        const val URL_FinishOrder = "$BASE_URL/v1/order/isFinish"
        /** 订单是否签收 */
        const val URL_SignOrder = "$BASE_URL/v1/order/isFinish"
        /**验证码验证 */
        const val URL_ValidateCode = "$BASE_URL/v1/getValidated"
        /** 交易记录 */
        const val URL_FinList = "$BASE_URL/v1/m/app/api/user/transaction/getTransaction2"
        /** 车型 */
        const val URL_CarList = "$BASE_URL/v1/init/getCarSizeList"
        const val URL_UploadUserIcon = "$BASE_URL/v1/m/app/api/user/updateHeaderImg"
        /** banner */
        const val URL_Banner = "$BASE_URL/v1/init/getBannerInfo"
        /** 物流公司 */
        const val URL_OrderPost = "$BASE_URL/v1/m/app/api/kd/getKdInfo"
        const val URL_DriverInfo = "$BASE_URL/v1/m/app/api/user/driver/getDriverDetail"
        /** 电子签章 */
        const val URL_PersonalSeal = "$BASE_URL/v1/m/app/api/user/sign/getPersonSeal"
        /** 查看是否个人是司机，企业 */
        const val URL_GetAuth = "$BASE_URL/v1/m/app/api/user/getRzStatus"
        /** 企业查看 */
        const val URL_CompanySeal = "$BASE_URL/v1/m/app/api/user/sign/getOrganizeSealSimple"
        /** 更新 企业 签章*/
        const val URL_UpdateCompanySeal = "$BASE_URL/v1/m/app/api/user/sign/updateOrganizeSealSimple"
        /** 企业查看 */
        const val URL_COrgCode = "$BASE_URL/v1/m/app/api/user/sign/getOrganizeAccount"
        /** 数据字典 */
        const val URL_DataBase = "$BASE_URL/v1/init/getDataDictionary"

        /** 开票历史列表 */
        const val URL_BillHistory = "$BASE_URL/v1/m/app/api/user/getHistoryInvoice"
        /** 列出账户下 可开票订单 */
        const val URL_BillOrderList = "$BASE_URL/v1/m/app/api/user/getCanInvoiceOrder"
        /**
         * Together with URL_BillHistory, URL_BillOrderList and URL_BillApply this forms the
         * invoice group under /v1/m/app/api/user.
         */
        const val URL_BillInfo = "$BASE_URL/v1/m/app/api/user/getInvoiceIncludeOrder"
        /** 查看物流标签 */
        const val URL_EvaluateLabel = "$BASE_URL/v1/order/getJudageTagSet"
        /** 是否第一次打开app  */
        const val URL_AtFirstLogin = "$BASE_URL/v1/positon/atFirstLogin"
        /** 插入暴力驾驶数据*/
        const val URL_BrutePoint = "$BASE_URL/v1/brutingpoint/insertDate"

        /** 开发票*/
        const val URL_BillApply = "$BASE_URL/v1/m/app/api/user/doTaxInvoice"
    }


}
