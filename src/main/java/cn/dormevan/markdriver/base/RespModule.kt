/*
 * Holds app-wide session and lookup state in one singleton: the logged-in user, the current
 * cargo-source order, a handler for payment, and the dictionary and vehicle lists. Those lists are
 * kept as JSON strings through Preference delegates under Constants keys. Each setter wraps the
 * array under a "data" key, and each getter parses it back through a holder type, returning an
 * empty list when the stored string is empty. The string-list properties turn the parsed lists
 * into display labels on every read. clearUser blanks the user fields on the existing object
 * instead of replacing it.
 */
package cn.dormevan.markdriver.base

import android.os.Handler

import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase
import cn.dormevan.markdriver.service.RequesterOrderList

import com.google.gson.Gson

object RespModule {

    /**
     * The rename is needed because the property's default JVM getter would be getLoginUser(),
     * which would clash with the explicit getLoginUser() function below.
     */
    @get:JvmName("loginUser")
    var loginUser: User = User()

    fun getLoginUser() = loginUser

    /**当前货源信息 */
    var payObj: RequesterOrderList.Data? = null

    var payHandler: Handler? = null
    /**
     * True offers only the social-capacity (社会运力) line: the special-car (专车) tab, home form and personal-center
     * section stay hidden; false offers both lines.
     */
    private var isSocialOnly: Boolean = false

    fun isSocialOnly() = isSocialOnly

    /**
     * Prefix for receipt photo paths (RequesterOrderDetail.RouteInfo.receiptPath). The special
     * order screen loads those paths as they come, so they are full URLs and the prefix is empty.
     */
    val picPath = ""

    const val HW_CODE = "GoodsType"
    const val ZX_CODE = "StevedoreType"
    const val CX_CODE = "VehicleSize"
    const val WQ_CODE = "TemperatureRequire"

    /**
     * 货物类型
     */
    private var hwJsonList by Preference(Constants.SP_KEY_DATA_HW, "")
    private var zxJsonList by Preference(Constants.SP_KEY_DATA_ZX, "")
    /**
     * Both vehicle lists share the SP_KEY_DATA_CX base key, with the suffixes "1" and "2" keeping
     * them in separate entries.
     */
    private var cx1JsonList by Preference(Constants.SP_KEY_DATA_CX + "1", "")
    private var cx2JsonList by Preference(Constants.SP_KEY_DATA_CX + "2", "")
    private var wqJsonList by Preference(Constants.SP_KEY_DATA_WQ, "")


    /**
     * 是否是 第一次加载数据
     */
    var isLoadFirst by Preference(Constants.SP_KEY_IS_FIRST_LOADING, true)


    var hwList: ArrayList<RequesterDataBase.Data>
        get() {
            // An empty string (the delegate default) skips parsing and returns a new empty list,
            // so callers never see null.
            return if (hwJsonList.isEmpty()) {
                ArrayList()
            } else
                return Gson().fromJson(hwJsonList, DictionaryHolder::class.java).data
        }
        set(value) {
            // Wrapping the array in a "data" object lets it parse back as DictionaryHolder. For example, two items
            // give {"data":[{...},{...}]}.
            hwJsonList = "{\"data\":" + Gson().toJson(value) + "}"
        }


    /**
     * Each read re-parses the stored JSON through hwList and copies every dataName, so the result
     * is a fresh list each time.
     */
    val hwStrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            hwList.forEach { data ->
                list.add(data.dataName)
            }
            return list
        }

    /**
     * 车型列表
     */
    var cx1List: ArrayList<RequesterCarList.List>
        get() {
            // Same storage scheme as hwList, but the JSON is parsed with CarListHolder into
            // RequesterCarList.List entries.
            return if (cx1JsonList.isEmpty()) {
                ArrayList()
            } else
                return Gson().fromJson(cx1JsonList, CarListHolder::class.java).data
        }
        set(value) {
            cx1JsonList = "{\"data\":" + Gson().toJson(value) + "}"
        }


    val cx1StrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            // An entry whose size is "依维柯" gets no "米" unit after the size. Any other entry reads
            // like "4.2米  可装2吨16方" for size 4.2, load 2 and volume 16.
            cx1List.forEach { data ->
                if (data.freightCarSize == "依维柯") list.add(data.freightCarSize + "  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
                else list.add(data.freightCarSize + "米  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
            }
            return list
        }

    var cx2List: ArrayList<RequesterCarList.List>
        get() {
            return if (cx2JsonList.isEmpty()) {
                ArrayList()
            } else
                return Gson().fromJson(cx2JsonList, CarListHolder::class.java).data
        }
        set(value) {
            cx2JsonList = "{\"data\":" + Gson().toJson(value) + "}"
        }

    val cx2StrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            // Unlike cx1StrList, every entry here gets the "米" unit, with no special case.
            cx2List.forEach { data ->
                list.add(data.freightCarSize + "米  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
            }
            return list
        }

    var wqList: ArrayList<RequesterDataBase.Data>
        get() {
            return if (wqJsonList.isEmpty()) {
                ArrayList()
            } else {
                return Gson().fromJson(wqJsonList, DictionaryHolder::class.java).data
            }
        }
        set(value) {
            wqJsonList = "{\"data\":" + Gson().toJson(value) + "}"
        }

    val wqStrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            wqList.forEach { data ->
                list.add(data.dataName)
            }
            return list
        }


    var zxList: ArrayList<RequesterDataBase.Data>
        get() {
            return if (zxJsonList.isEmpty()) {
                ArrayList()
            } else
                return Gson().fromJson(zxJsonList, DictionaryHolder::class.java).data
        }
        set(value) {
            zxJsonList = "{\"data\":" + Gson().toJson(value) + "}"
        }

    val zxStrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            zxList.forEach { data ->
                list.add(data.dataName)
            }
            return list
        }

    var isFirstLogin by Preference(Constants.IS_FIRST_LOGIN, true)

    var msgTime by Preference(Constants.GET_MSG_TIME, "1970-1-1 08:00:00")

    /**
     * 清空用户信息
     */
    fun clearUser() {
        // Fields are reset on the shared loginUser instance, so any reference obtained earlier
        // from getLoginUser also sees the cleared values.
        loginUser.userName = ""
        loginUser.userID = ""
        loginUser.icon = ""
        loginUser.iDCard = ""
        loginUser.token = ""
        loginUser.status = ""
        loginUser.phone = ""
        loginUser.flag = "0"
        loginUser.hasUpdateSign = false
        loginUser.hasPayPwd = false
        loginUser.accountID = ""
        // The token is not removed here; "1" is written under the "user_token" key in CacheUtil.
        CacheUtil.saveObject("user_token", "1")
    }


    /**
     * There are sixteen labels in a fixed order, from index 0 (已取消) to index 15 (竞价中). Any lookup
     * by position must stay within 0..15.
     */
    val statusList = arrayListOf("已取消", "已发布", "待支付", "待接单", "已接单", "待到场", "已到场", "待发车", "已发车", "待到达", "已到达", "待签收", "已完成", "超时已失效", "已关闭", "竞价中")

}
