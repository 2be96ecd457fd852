package cn.dormevan.markdriver.base

import android.os.Handler

import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase
import cn.dormevan.markdriver.service.RequesterOrderList

import com.google.gson.Gson

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds session state plus dictionary lists that survive restarts as Preference-backed JSON
 * strings.
 */
object RespModule {

    @get:JvmName("loginUser")
    var loginUser: User = User()

    fun getLoginUser() = loginUser

    /**当前货源信息 */
    var payObj: RequesterOrderList.Data? = null

    var payHandler: Handler? = null
    /**
     * True offers only the social-capacity (社会运力) line: the special-car (专车) tab, home form and personal-center
     * section stay hidden. Nothing assigns it; the app ships with both lines offered.
     */
    private var isOne: Boolean = false

    fun isOne() = isOne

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
    var hwList by DictList(Constants.SP_KEY_DATA_HW, BD::class.java) { it.data }
    var zxList by DictList(Constants.SP_KEY_DATA_ZX, BD::class.java) { it.data }
    /**
     * 车型列表. Both car-type lists share one base key, and the "1" and "2" suffixes keep them in
     * separate entries.
     */
    var cx1List by DictList(Constants.SP_KEY_DATA_CX + "1", CX::class.java) { it.data }
    var cx2List by DictList(Constants.SP_KEY_DATA_CX + "2", CX::class.java) { it.data }
    var wqList by DictList(Constants.SP_KEY_DATA_WQ, BD::class.java) { it.data }


    /**
     * 是否是 第一次加载数据
     */
    var isLoadFirst by Preference(Constants.SP_KEY_IS_FIRST_LOADING, true)


    /**
     * The label lists are built from the lists above on every read, so they always follow them in
     * the same order; adding to a returned label list changes nothing stored.
     */
    val hwStrList: ArrayList<String>
        get() = ArrayList(hwList.map { it.dataName })

    /**
     * Labels read "<size>米  可装<load>吨<volume>方". Size "4.2", load 2 and volume 16 give "4.2米
     * 可装2吨16方". The "依维柯" entry leaves out the 米 unit.
     */
    val cx1StrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            cx1List.forEach { data ->
                if (data.freightCarSize == "依维柯") list.add(data.freightCarSize + "  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
                else list.add(data.freightCarSize + "米  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
            }
            return list
        }

    val cx2StrList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            cx2List.forEach { data ->
                list.add(data.freightCarSize + "米  可装" + data.freightCarLoadArea + "吨" + data.freightCarVolume + "方")
            }
            return list
        }

    val wqStrList: ArrayList<String>
        get() = ArrayList(wqList.map { it.dataName })

    val zxStrList: ArrayList<String>
        get() = ArrayList(zxList.map { it.dataName })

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
        // The "user_token" cache entry is overwritten with "1" rather than removed.
        CacheUtil.saveObject("user_token", "1")
    }


    val statusList = arrayListOf("已取消", "已发布", "待支付", "待接单", "已接单", "待到场", "已到场", "待发车", "已发车", "待到达", "已到达", "待签收", "已完成", "超时已失效", "已关闭", "竞价中")

}

/**
 * A dictionary list stored as {"data":[…]} JSON under its Preference key, e.g. two items give
 * {"data":[{...},{...}]}; an empty string means nothing was saved and gives an empty list. It is
 * parsed on first read and then held, so callers may change it in place. Assigning it, or changing
 * it in place with add/addAll/clear, writes it back, so the list survives a restart either way.
 */
private class DictList<E, H : Any>(key: String, private val holder: Class<H>, private val data: (H) -> ArrayList<E>)
    : ReadWriteProperty<Any?, ArrayList<E>> {
    private var json by Preference(key, "")
    private var list: SavedList? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): ArrayList<E> =
            list ?: SavedList(if (json.isEmpty()) ArrayList() else data(Gson().fromJson(json, holder))).also { list = it }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: ArrayList<E>) {
        list = SavedList(value).also { it.save() }
    }

    private inner class SavedList(items: Collection<E>) : ArrayList<E>(items) {
        fun save() {
            json = "{\"data\":" + Gson().toJson(ArrayList(this)) + "}"
        }

        override fun add(element: E) = super.add(element).also { save() }
        override fun addAll(elements: Collection<E>) = super.addAll(elements).also { save() }
        override fun clear() = super.clear().also { save() }
    }
}
