package cn.dormevan.markdriver.base

import android.os.Handler

import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase
import cn.dormevan.markdriver.service.RequesterOrderList

import com.google.gson.Gson

/**
 * Holds session state plus dictionary lists that survive restarts as Preference-backed JSON
 * strings.
 */
object RespModule {

    var loginUser: User = User()

    /**当前货源信息 */
    var payObj: RequesterOrderList.Data? = null

    var payHandler: Handler? = null
    var isOne: Boolean = true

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
     * Both car-type lists share one base key, and the "1" and "2" suffixes keep them in separate
     * entries.
     */
    private var cx1JsonList by Preference(Constants.SP_KEY_DATA_CX + "1", "")
    private var cx2JsonList by Preference(Constants.SP_KEY_DATA_CX + "2", "")
    private var wqJsonList by Preference(Constants.SP_KEY_DATA_WQ, "")

    private var hwList: ArrayList<RequesterDataBase.Data> = ArrayList()
    private var hwStrList: ArrayList<String> = ArrayList()

    private var cx1List: ArrayList<RequesterCarList.List> = ArrayList()
    private var cx1StrList: ArrayList<String> = ArrayList()

    private var cx2List: ArrayList<RequesterCarList.List> = ArrayList()
    private var cx2StrList: ArrayList<String> = ArrayList()

    private var wqList: ArrayList<RequesterDataBase.Data> = ArrayList()
    private var wqStrList: ArrayList<String> = ArrayList()

    private var zxList: ArrayList<RequesterDataBase.Data> = ArrayList()
    private var zxStrList: ArrayList<String> = ArrayList()


    /**
     * 是否是 第一次加载数据
     */
    var isLoadFirst by Preference(Constants.SP_KEY_IS_FIRST_LOADING, true)


    /**
     * Parses the stored JSON on every call, so results survive restarts and follow the last setter
     * call. An empty string means nothing was saved and gives an empty list.
     */
    fun getHwList(): ArrayList<RequesterDataBase.Data> {
        return if (hwJsonList.isEmpty()) {
            ArrayList()
        } else
            return Gson().fromJson(hwJsonList, BD::class.java).data
    }

    fun setHwList(value: ArrayList<RequesterDataBase.Data>) {
        hwList = value
        // Wrapping the array in a "data" object lets it parse back as BD. For example, two items
        // give {"data":[{...},{...}]}.
        hwJsonList = "{\"data\":" + Gson().toJson(value) + "}"
    }


    fun setHwStrList(hwStrList: ArrayList<String>) {
        this.hwStrList = hwStrList
    }

    fun getHwStrList(): ArrayList<String> {
        val list = ArrayList<String>()
        getHwList().forEach { data ->
            list.add(data.dataName)
        }
        return list
    }

    /**
     * 车型列表
     */
    fun getCx1List(): ArrayList<RequesterCarList.List> {
        return if (cx1JsonList.isEmpty()) {
            ArrayList()
        } else
            return Gson().fromJson(cx1JsonList, CX::class.java).data
    }

    fun setCx1List(value: ArrayList<RequesterCarList.List>) {
        cx1List = value
        cx1JsonList = "{\"data\":" + Gson().toJson(value) + "}"
    }


    fun setCx1StrList(cx1StrList: ArrayList<String>) {
        this.cx1StrList = cx1StrList
    }

    /**
     * Labels read "<size>米  可装<load>吨<volume>方". Size "4.2", load 2 and volume 16 give "4.2米
     * 可装2吨16方". The "依维柯" entry leaves out the 米 unit.
     */
    fun getCx1StrList(): ArrayList<String> {
        val list = ArrayList<String>()
        getCx1List().forEach { data ->
            if (data.freightCarSize == "依维柯") list.add(data.freightCarSize + "  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
            else list.add(data.freightCarSize + "米  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
        }
        return list
    }

    fun getCx2List(): ArrayList<RequesterCarList.List> {
        return if (cx2JsonList.isEmpty()) {
            ArrayList()
        } else
            return Gson().fromJson(cx2JsonList, CX::class.java).data
    }

    fun setCx2List(value: ArrayList<RequesterCarList.List>) {
        cx2List = value
        cx2JsonList = "{\"data\":" + Gson().toJson(value) + "}"
    }

    fun setCx2StrList(cx2StrList: ArrayList<String>) {
        this.cx2StrList = cx2StrList
    }

    fun getCx2StrList(): ArrayList<String> {
        val list = ArrayList<String>()
        getCx2List().forEach { data ->
            list.add(data.freightCarSize + "米  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
        }
        return list
    }

    fun getWqList(): ArrayList<RequesterDataBase.Data> {
        return if (wqJsonList.isEmpty()) {
            ArrayList()
        } else {
            return Gson().fromJson(wqJsonList, BD::class.java).data
        }
    }

    fun setWqList(value: ArrayList<RequesterDataBase.Data>) {
        wqList = value
        wqJsonList = "{\"data\":" + Gson().toJson(value) + "}"
    }

    fun setWqStrList(wqStrList: ArrayList<String>) {
        this.wqStrList = wqStrList
    }

    fun getWqStrList(): ArrayList<String> {
        val list = ArrayList<String>()
        getWqList().forEach { data ->
            list.add(data.dataName)
        }
        return list
    }


    fun getZxList(): ArrayList<RequesterDataBase.Data> {
        return if (zxJsonList.isEmpty()) {
            ArrayList()
        } else
            return Gson().fromJson(zxJsonList, BD::class.java).data
    }

    fun setZxList(value: ArrayList<RequesterDataBase.Data>) {
        zxList = value
        zxJsonList = "{\"data\":" + Gson().toJson(value) + "}"
    }

    fun setZxStrList(zxStrList: ArrayList<String>) {
        this.zxStrList = zxStrList
    }

    fun getZxStrList(): ArrayList<String> {
        val list = ArrayList<String>()
        getZxList().forEach { data ->
            list.add(data.dataName)
        }
        return list
    }

    var isFirstLogin by Preference(Constants.IS_FIRST_LOGIN, true)

    /**
     * This default is returned until a time has been stored.
     */
    var msgTime by Preference(Constants.GET_MSG_TIME, "1970-1-1 08:00:00")

    /**
     * 清空用户信息
     */
    fun clearUser() {
        // Fields are reset on the existing User instance, so any holder of loginUser sees the
        // cleared values. The flag goes back to "0" rather than empty.
        loginUser.setUserName("")
        loginUser.setUserID("")
        loginUser.setIcon("")
        loginUser.setIDCard("")
        loginUser.setToken("")
        loginUser.setStatus("")
        loginUser.setPhone("")
        loginUser.setFlag("0")
        loginUser.setHasUpdateSign(false)
        loginUser.setHasPayPwd(false)
        loginUser.setAccountID("")
        // The "user_token" cache entry is overwritten with "1" rather than removed.
        CacheUtil.saveObject("user_token", "1")
    }


    val statusList = arrayListOf("已取消", "已发布", "待支付", "待接单", "已接单", "待到场", "已到场", "待发车", "已发车", "待到达", "已到达", "待签收", "已完成", "超时已失效", "已关闭", "竞价中")

}
