/*
 * Collects a freight order's loading and unloading addresses, handling, goods and temperature
 * types, weight, volume, car type, payment mode, arrival time and bid flag, then submits it
 * through RequesterSubmitOrder. Dictionary and car lists are cached in RespModule and fetched on
 * demand: tapping a field whose list is empty starts a request whose callback reopens the picker.
 * The index fields are the shared state. Pickers set them, and computeCXType, setDataAgain and
 * submitOrder use them to index the RespModule lists, so each string list must keep the order of
 * its object list. Weight and volume watchers trim input to two decimals and refresh the density
 * label and overload warning, while addresses refresh the distance row.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import cn.addapp.pickers.common.LineConfig
import cn.addapp.pickers.picker.DateTimePicker
import cn.addapp.pickers.picker.SinglePicker
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.MarkItemActivity
import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase
import cn.dormevan.markdriver.service.RequesterSubmitOrder
import cn.dormevan.markdriver.view.LocationDialog
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.cyriza.qingdaoproject.base.toast
import java.util.ArrayList
import java.util.Calendar

/**
 * Form state lives in the fields below. In each index field, -1 means the user has not picked that
 * item yet, and submitOrder rejects it.
 */
class ReleaseSocialOrderActivity : BaseActivity() {
    /**
     * Loading address. It is null until chosen in the dialog or supplied by setDataAgain.
     * computeDistance and submitOrder both require it, and only its id is sent with the order.
     */
    private var fromAddress: RequesterAddressList.List? = null
    /**
     * Unloading address, with the same rules as fromAddress.
     */
    private var toAddress: RequesterAddressList.List? = null
    /**
     * Index into RespModule.zxStrList for display and into zxList at submit time. The hwIndex and
     * wqIndex fields below follow the same convention for their own lists.
     */
    private var zxIndex = -1
    private var hwIndex = -1
    private var wqIndex = -1
    /**
     * Indexes cx1StrList for the label and cx1List for the capacity check and the car size id, so
     * those two lists must share their order.
     */
    private var cxIndex = -1
    /**
     * Index into the fixed two-item list built in showFkPicker; submitOrder sends it plus one.
     */
    private var fkIndex = -1
    /**
     * Holds the picker selection as year, 1-based month, day, hour and minute. It is empty until
     * the time picker first opens. After a valid pick it holds that pick, so reopening the picker
     * starts there.
     */
    private var time = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_social)
        setTitleText("社会运力下单")
        // Opens the agreement page in MarkItemActivity with a title and a URL taken from a string
        // resource.
        findViewById<TextView>(R.id.loginItem).setOnClickListener {
            startActivity(Intent(this, MarkItemActivity::class.java).apply {
                putExtra("title", "委托协议")
                putExtra("url", getString(R.string.release_social_item))
            })
        }
        findViewById<TextView>(R.id.fromTv).setOnClickListener {
            showFromDialog()
        }
        findViewById<TextView>(R.id.toTv).setOnClickListener {
            showToDialog()
        }
        // The placeholder text and the filled address card open the same dialog, so an address can
        // still be changed after it is set.
        findViewById<FrameLayout>(R.id.fromFL).setOnClickListener {
            showFromDialog()
        }
        findViewById<FrameLayout>(R.id.toFL).setOnClickListener {
            showToDialog()
        }
        findViewById<Button>(R.id.releaseBt).setOnClickListener {
            submitOrder()
        }
        findViewById<TextView>(R.id.zxlxTv).setOnClickListener {
            showZXPicker()
        }
        findViewById<TextView>(R.id.hwlxTv).setOnClickListener {
            showHWPicker()
        }
        findViewById<TextView>(R.id.wqyqTv).setOnClickListener {
            showWQPicker()
        }
        findViewById<TextView>(R.id.cllxTv).setOnClickListener {
            showCXPicker()
        }
        findViewById<TextView>(R.id.timeTv).setOnClickListener {
            onYearMonthDayTimePicker()
        }
        findViewById<TextView>(R.id.paymentTv).setOnClickListener {
            showFkPicker()
        }
        // Both watchers follow the same split. onTextChanged normalises the typed text.
        // afterTextChanged refreshes the density label and the overload warning, which read weight
        // and volume together.
        findViewById<EditText>(R.id.weightEt).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                computeItemType()
                computeCXType()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                val s = text.toString()
                // A lone dot becomes "0." with the cursor after it. The setText call re-enters
                // this watcher with the new text, which then passes both checks.
                if (s == ".") {
                    findViewById<EditText>(R.id.weightEt).setText("0.")
                    findViewById<EditText>(R.id.weightEt).setSelection(2)
                    return
                }
                if (s.contains(".")) {
                    // Counts the digits after the point and cuts anything past two. Example:
                    // "12.345" has length 6 and its point at 2, so 6 - 1 - 2 = 3 > 2.
                    // subSequence(0, 5) gives "12.34", and the cursor moves to its end.
                    if (s.length - 1 - s.indexOf(".") > 2) {
                        val stemp: String = s.subSequence(
                            0,
                            s.indexOf(".") + 3
                        ).toString()
                        findViewById<EditText>(R.id.weightEt).setText(stemp)
                        findViewById<EditText>(R.id.weightEt).setSelection(stemp.length)
                    }
                }
            }

        })
        // Same normalisation and recomputation as the weight watcher, applied to the volume field.
        findViewById<EditText>(R.id.volumeEt).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                computeItemType()
                computeCXType()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                val s = text.toString()
                if (s == ".") {
                    findViewById<EditText>(R.id.volumeEt).setText("0.")
                    findViewById<EditText>(R.id.volumeEt).setSelection(2)
                    return
                }
                if (s.contains(".")) {
                    if (s.length - 1 - s.indexOf(".") > 2) {
                        val stemp: String = s.subSequence(
                            0,
                            s.indexOf(".") + 3
                        ).toString()
                        findViewById<EditText>(R.id.volumeEt).setText(stemp)
                        findViewById<EditText>(R.id.volumeEt).setSelection(stemp.length)
                    }
                }
            }

        })
        // setDataAgain must run first. It fills the fromAddress and toAddress that initAddress
        // renders. It also sets cxIndex before calling setText on weight and volume, and those
        // fields' watchers already read cxIndex in computeCXType.
        setDataAgain()
        initAddress()

        asyncBruthPoint("", Operation.ENTER_ORDER, "")
    }

    private fun showZXPicker() {
        // An empty cache means the dictionary is not loaded yet. asyncData fetches it and its
        // callback calls this method again, so the first tap opens the picker only after the
        // response arrives.
        if (RespModule.zxStrList.isEmpty()) {
            asyncData("StevedoreType")
            return
        }
        val picker = SinglePicker<String>(this, RespModule.zxStrList)
        picker.setCanLoop(false) //禁用循环
        picker.setLineVisible(true) //显示上下两条线
        picker.setTextSize(18)
        // Restores the last choice, or starts at the first item when none has been made.
        picker.setSelectedIndex(if (zxIndex != -1) zxIndex else 0)
        picker.setItemWidth(resources.displayMetrics.widthPixels)
        picker.setSelectedTextColor(resources.getColor(R.color.colorPrimary))
        picker.setUnSelectedTextColor(resources.getColor(R.color.normal_color))
        // The index is stored because submitOrder uses it to look up dataCode; the text is only
        // shown.
        picker.setOnItemPickListener { index, item ->
            zxIndex = index
            findViewById<TextView>(R.id.zxlxTv).text = item
        }
        picker.show()
    }

    private fun showHWPicker() {
        // Same lazy load and reopen flow as showZXPicker, using the GoodsType dictionary.
        if (RespModule.hwStrList.isEmpty()) {
            asyncData("GoodsType")
            return
        }
        val picker = SinglePicker<String>(this, RespModule.hwStrList)
        picker.setCanLoop(false) //禁用循环
        picker.setLineVisible(true) //显示上下两条线
        picker.setTextSize(18)
        picker.setSelectedIndex(if (hwIndex != -1) hwIndex else 0)
        picker.setItemWidth(resources.displayMetrics.widthPixels)
        picker.setSelectedTextColor(resources.getColor(R.color.colorPrimary))
        picker.setUnSelectedTextColor(resources.getColor(R.color.normal_color))
        picker.setOnItemPickListener { index, item ->
            hwIndex = index
            findViewById<TextView>(R.id.hwlxTv).text = item
        }
        picker.show()
    }

    private fun showWQPicker() {
        // Same lazy load and reopen flow, using the TemperatureRequire dictionary.
        if (RespModule.wqStrList.isEmpty()) {
            asyncData("TemperatureRequire")
            return
        }
        val picker = SinglePicker<String>(this, RespModule.wqStrList)
        picker.setCanLoop(false) //禁用循环
        picker.setLineVisible(true) //显示上下两条线
        picker.setTextSize(18)
        picker.setSelectedIndex(if (wqIndex != -1) wqIndex else 0)
        picker.setItemWidth(resources.displayMetrics.widthPixels)
        picker.setSelectedTextColor(resources.getColor(R.color.colorPrimary))
        picker.setUnSelectedTextColor(resources.getColor(R.color.normal_color))
        picker.setOnItemPickListener { index, item ->
            wqIndex = index
            findViewById<TextView>(R.id.wqyqTv).text = item
        }
        picker.show()
    }

    private fun showCXPicker() {
        // An empty car display list triggers asyncCarList, whose callback reopens this picker.
        if (RespModule.cx1StrList.isEmpty()) {
            asyncCarList()
            return
        }
        val picker = SinglePicker<String>(this, RespModule.cx1StrList)
        picker.setCanLoop(false) //禁用循环
        picker.setLineVisible(true) //显示上下两条线
        picker.setTextSize(18)
        picker.setSelectedIndex(if (cxIndex != -1) cxIndex else 0)
        picker.setItemWidth(resources.displayMetrics.widthPixels)
        picker.setSelectedTextColor(resources.getColor(R.color.colorPrimary))
        picker.setUnSelectedTextColor(resources.getColor(R.color.normal_color))
        picker.setOnItemPickListener { index, item ->
            cxIndex = index
            findViewById<TextView>(R.id.cllxTv).text = item
            // A new car type can change whether the entered weight and volume exceed its capacity,
            // so the warning is recomputed.
            computeCXType()
        }
        picker.show()
    }

    private fun onYearMonthDayTimePicker() {
        val now = Calendar.getInstance()
        // Seeds the selection with the current time on first use, adding one to Calendar's 0-based
        // month.
        if (time.size < 5) {
            time.clear()
            time.add(now.get(Calendar.YEAR))
            time.add(now.get(Calendar.MONTH) + 1)
            time.add(now.get(Calendar.DAY_OF_MONTH))
            time.add(now.get(Calendar.HOUR_OF_DAY))
            time.add(now.get(Calendar.MINUTE))
        }
        val picker = DateTimePicker(this, 3)
        picker.setActionButtonTop(true) //将确定取消放在头部
        // Selectable dates run from 1 January of this year to 31 December of next year. Times in
        // the past are caught by the six-hour check in the listener.
        picker.setDateRangeStart(now.get(Calendar.YEAR), 1, 1)
        picker.setDateRangeEnd(now.get(Calendar.YEAR) + 1, 12, 31)
        picker.setTimeRangeStart(0, 0)
        picker.setTimeRangeEnd(23, 59)
        picker.setSelectedItem(
            time[0],
            time[1],
            time[2],
            if (time[3] == 0) 1 else time[3],
            if (time[4] == 0) 1 else time[4]
        )
        picker.setCanLinkage(false)
        picker.setTitleText("请选择")
        picker.setWeightEnable(true)
        picker.setWheelModeEnable(true)
        val lineConfig = LineConfig()
        lineConfig.setColor(Color.BLUE) // 线颜色
        lineConfig.setAlpha(120) // 线透明度
        lineConfig.setVisible(true)
        picker.setLineConfig(lineConfig)
        picker.setLabel(null, null, null, null, null)
        picker.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(
                year: String,
                month: String,
                day: String,
                hour: String,
                minute: String
            ) {
                var cal = Calendar.getInstance()
                // The picker strings carry a 1-based month, so one is subtracted for Calendar.
                // Seconds and milliseconds keep their values from getInstance.
                cal.set(year.toInt(), month.toInt() - 1, day.toInt(), hour.toInt(), minute.toInt())
                var timeMillis = cal.timeInMillis - Calendar.getInstance().timeInMillis
                // 1000 * 3600 * 6 = 21,600,000 ms, which is six hours and fits in an Int. A pick
                // less than six hours ahead shows a warning and reopens the picker. time is left
                // unchanged, so the reopened picker shows the previous selection.
                if (timeMillis < 1000 * 3600 * 6) {
                    toast("到场时间需要在当前时间6个小时后")
                    onYearMonthDayTimePicker()
                    return
                }
                // The label joins the picker strings as they are. submitOrder appends ":00" to
                // this text for arrival_time, so this format is what gets sent.
                findViewById<TextView>(R.id.timeTv).text = "${year}-${month}-${day} ${hour}:${minute}"
                // Only accepted picks are stored back, in the same order as the seed.
                time.clear()
                time.add(year.toInt())
                time.add(month.toInt())
                time.add(day.toInt())
                time.add(hour.toInt())
                time.add(minute.toInt())
            }
        })
        picker.show()
    }

    /**
     * Shows remindFl only when both fields hold positive numbers, a car type is chosen, and the
     * weight exceeds freightCarLoad or the volume exceeds freightCarVolume; every other case hides
     * it. Example: a car with load "10" and volume "20", entered weight 12 and volume 15, gives 12
     * > 10, so the warning shows.
     */
    private fun computeCXType() {
        val weiget = findViewById<EditText>(R.id.weightEt).text.toString()
        val volume = findViewById<EditText>(R.id.volumeEt).text.toString()
        // Empty text is checked first because toFloat would throw on "". Text such as "0." parses
        // to zero and falls into the hidden branch.
        if (weiget.isEmpty() || volume.isEmpty())
            findViewById<FrameLayout>(R.id.remindFl).visibility = View.GONE
        else if (weiget.toFloat() <= 0f || volume.toFloat() <= 0f)
            findViewById<FrameLayout>(R.id.remindFl).visibility = View.GONE
        else if (cxIndex != -1) {
            val item = RespModule.cx1List[cxIndex]
            if (weiget.toFloat() > item.freightCarLoad.toFloat() || volume.toFloat() >
                item.freightCarVolume.toFloat()
            )
                findViewById<FrameLayout>(R.id.remindFl).visibility = View.VISIBLE
            else
                findViewById<FrameLayout>(R.id.remindFl).visibility = View.GONE
        } else findViewById<FrameLayout>(R.id.remindFl).visibility =
            View.GONE
    }

    /**
     * The listener swaps the placeholder for the address card, stores the chosen address, fills
     * the card and refreshes the distance.
     */
    private fun showFromDialog() {
        val mapDialog = LocationDialog(this)
        mapDialog.setListener(object : LocationDialog.OnLocationCheckListener {
            override fun adsChecked(ads: RequesterAddressList.List) {
                findViewById<TextView>(R.id.fromTv).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fromFL).visibility = View.VISIBLE
                fromAddress = ads
                // The icon shows the first character of linkName, or nothing when linkName is null
                // or empty.
                findViewById<TextView>(R.id.fromIconTv).text =
                    if (fromAddress!!.linkName == null) "" else
                        if (fromAddress!!.linkName.isNotEmpty()) fromAddress!!.linkName.subSequence(
                            0,
                            1
                        ) else ""
                findViewById<TextView>(R.id.fromNameTv).text =
                    fromAddress!!.linkName
                findViewById<TextView>(R.id.fromPhoneTv).text =
                    fromAddress!!.linkPhone
                // When province equals city, the province is left out so the name does not appear
                // twice. A null houseNumber adds nothing.
                if (fromAddress!!.province == fromAddress!!.city)
                    findViewById<TextView>(R.id.fromAddressTv).text =
                        "${fromAddress!!.city}${fromAddress!!.district}${fromAddress!!.street}${fromAddress!!.address}${fromAddress!!.houseNumber ?: ""}"
                else findViewById<TextView>(R.id.fromAddressTv).text =
                    "${fromAddress!!.province}${fromAddress!!.city}${fromAddress!!.district}${fromAddress!!.street}${fromAddress!!.address}${fromAddress!!.houseNumber ?: ""}"
                computeDistance()
            }
        })
        mapDialog.show()
        mapDialog.setTitleText("装货地")
    }

    /**
     * Mirrors showFromDialog for the unloading address and the to* views.
     */
    private fun showToDialog() {
        val mapDialog = LocationDialog(this)
        mapDialog.setListener(object : LocationDialog.OnLocationCheckListener {
            override fun adsChecked(ads: RequesterAddressList.List) {
                findViewById<TextView>(R.id.toTv).visibility = View.GONE
                findViewById<FrameLayout>(R.id.toFL).visibility = View.VISIBLE
                toAddress = ads
                findViewById<TextView>(R.id.toIconTv).text =
                    if (toAddress!!.linkName == null) "" else
                        if (toAddress!!.linkName.isNotEmpty()) toAddress!!.linkName.subSequence(
                            0,
                            1
                        ) else ""
                findViewById<TextView>(R.id.toNameTv).text =
                    toAddress!!.linkName
                findViewById<TextView>(R.id.toPhoneTv).text =
                    toAddress!!.linkPhone
                if (toAddress!!.province == toAddress!!.city)
                    findViewById<TextView>(R.id.toAddressTv).text =
                        "${toAddress!!.city}${toAddress!!.district}${toAddress!!.street}${toAddress!!.address}${toAddress!!.houseNumber ?: ""}"
                else findViewById<TextView>(R.id.toAddressTv).text =
                    "${toAddress!!.province}${toAddress!!.city}${toAddress!!.district}${toAddress!!.street}${toAddress!!.address}${toAddress!!.houseNumber ?: ""}"
                computeDistance()
            }
        })
        mapDialog.show()
        mapDialog.setTitleText("收货地")
    }

    /**
     * Labels the goods by density = weight × 1000 / volume. Below 300 gives "泡货", 300 up to 800
     * gives "重泡货", and 800 and above gives "重货". Example: weight 2 and volume 5 give 400, so
     * "重泡货". Weight 1 and volume 10 give 100, so "泡货". submitOrder reads this label back to set
     * goods_type.
     */
    private fun computeItemType() {
        val weiget = findViewById<EditText>(R.id.weightEt).text.toString()
        val volume = findViewById<EditText>(R.id.volumeEt).text.toString()
        if (weiget.isEmpty() || volume.isEmpty()) findViewById<TextView>(R.id.densityTv).text =
            ""
        else if (weiget.toFloat() <= 0f || volume.toFloat() <= 0f)
            findViewById<TextView>(R.id.densityTv).text = ""
        else {
            val density = weiget.toFloat() * 1000f / volume.toFloat()
            findViewById<TextView>(R.id.densityTv).text =
                if (density >= 300)
                    if (density >= 300 && density < 800)
                        "重泡货"
                    else "重货"
                else "泡货"
        }
    }

    private fun showFkPicker() {
        // The payment options are fixed here, so no fetch is needed.
        val picker = SinglePicker<String>(this, arrayListOf("发车付款", "货到付款"))
        picker.setCanLoop(false) //禁用循环
        picker.setLineVisible(true) //显示上下两条线
        picker.setTextSize(18)
        picker.setSelectedIndex(if (fkIndex != -1) fkIndex else 0)
        picker.setItemWidth(resources.displayMetrics.widthPixels)
        picker.setSelectedTextColor(resources.getColor(R.color.colorPrimary))
        picker.setUnSelectedTextColor(resources.getColor(R.color.normal_color))
        picker.setOnItemPickListener { index, item ->
            fkIndex = index
            findViewById<TextView>(R.id.paymentTv).text = item
        }
        picker.show()
    }

    /**
     * With an OrderModel in the "data" extra, restores the first entry of each address list and
     * the saved indices, and shows each label from the cached RespModule lists. Without it, the
     * addresses come from the "fromAds" and "toAds" extras, and either can be null.
     */
    private fun setDataAgain(){
        val orderModel = intent.getSerializableExtra("data") as OrderModel?
        if (orderModel != null) {
            fromAddress = orderModel.fAdsList[0]
            toAddress = orderModel.tAdsList[0]
            zxIndex = orderModel.zxIndex
            if (zxIndex !=-1)
                findViewById<TextView>(R.id.zxlxTv).text = RespModule.zxStrList[zxIndex]
            hwIndex = orderModel.hwIndex
            if (hwIndex !=-1)
                findViewById<TextView>(R.id.hwlxTv).text = RespModule.hwStrList[hwIndex]
            wqIndex = orderModel.wqIndex
            if (wqIndex !=-1)
                findViewById<TextView>(R.id.wqyqTv).text = RespModule.wqStrList[wqIndex]
            cxIndex = orderModel.cxIndex
            if (cxIndex !=-1)
                findViewById<TextView>(R.id.cllxTv).text = RespModule.cx1StrList[cxIndex]
            // These setText calls fire the watchers, so the density label and overload warning are
            // computed with the cxIndex restored above.
            findViewById<EditText>(R.id.weightEt).setText(orderModel.weight)
            findViewById<EditText>(R.id.volumeEt).setText(orderModel.volumn)
        }else{
            fromAddress = intent.getSerializableExtra("fromAds") as RequesterAddressList.List?
            toAddress = intent.getSerializableExtra("toAds") as RequesterAddressList.List?
        }
    }
    /**
     * Renders whichever addresses setDataAgain supplied, using the same layout as the dialog
     * listeners. computeDistance then hides the distance row unless both addresses are set.
     */
    private fun initAddress(){
        if (fromAddress!=null){
            findViewById<TextView>(R.id.fromTv).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fromFL).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fromIconTv).text =
                if (fromAddress!!.linkName == null) "" else
                    if (fromAddress!!.linkName.isNotEmpty()) fromAddress!!.linkName.subSequence(
                        0,
                        1
                    ) else ""
            findViewById<TextView>(R.id.fromNameTv).text =
                fromAddress!!.linkName
            findViewById<TextView>(R.id.fromPhoneTv).text =
                fromAddress!!.linkPhone
            if (fromAddress!!.province == fromAddress!!.city)
                findViewById<TextView>(R.id.fromAddressTv).text =
                    "${fromAddress!!.city}${fromAddress!!.district}${fromAddress!!.street}${fromAddress!!.address}${fromAddress!!.houseNumber ?: ""}"
            else findViewById<TextView>(R.id.fromAddressTv).text =
                "${fromAddress!!.province}${fromAddress!!.city}${fromAddress!!.district}${fromAddress!!.street}${fromAddress!!.address}${fromAddress!!.houseNumber ?: ""}"
        }
        if (toAddress!=null){
            findViewById<TextView>(R.id.toTv).visibility = View.GONE
            findViewById<FrameLayout>(R.id.toFL).visibility = View.VISIBLE
            findViewById<TextView>(R.id.toIconTv).text =
                if (toAddress!!.linkName == null) "" else
                    if (toAddress!!.linkName.isNotEmpty()) toAddress!!.linkName.subSequence(
                        0,
                        1
                    ) else ""
            findViewById<TextView>(R.id.toNameTv).text =
                toAddress!!.linkName
            findViewById<TextView>(R.id.toPhoneTv).text =
                toAddress!!.linkPhone
            if (toAddress!!.province == toAddress!!.city)
                findViewById<TextView>(R.id.toAddressTv).text =
                    "${toAddress!!.city}${toAddress!!.district}${toAddress!!.street}${toAddress!!.address}${toAddress!!.houseNumber ?: ""}"
            else findViewById<TextView>(R.id.toAddressTv).text =
                "${toAddress!!.province}${toAddress!!.city}${toAddress!!.district}${toAddress!!.street}${toAddress!!.address}${toAddress!!.houseNumber ?: ""}"
        }
        computeDistance()
    }
    /**
     * Shows the straight-line distance only when both addresses exist; otherwise the row is
     * hidden.
     */
    private fun computeDistance() {
        if (fromAddress != null && toAddress != null) {
            findViewById<LinearLayout>(R.id.distanceLL).visibility = View.VISIBLE
            val fLatLng = LatLng(fromAddress!!.latitude.toDouble(), fromAddress!!.longitude.toDouble())
            val tLatLng = LatLng(toAddress!!.latitude.toDouble(), toAddress!!.longitude.toDouble())
            // kilometres with two decimals
            val distance = (AMapUtils.calculateLineDistance(fLatLng, tLatLng) / 10).toInt()
            findViewById<TextView>(R.id.distanceTv).text = (distance / 100f).toString()
        }else findViewById<LinearLayout>(R.id.distanceLL).visibility = View.GONE
    }

    /**
     * Validates in a fixed order and stops at the first missing item with a toast. The order is
     * addresses, handling, goods, temperature, weight, volume, car type, payment, arrival time,
     * and finally the agreement checkbox.
     */
    private fun submitOrder() {
        // Recorded before validation, so every tap is logged even when submission stops.
        asyncBruthPoint("", Operation.RELEASE_ORDER, eventId)
        if (fromAddress == null) {
            toast("请选择装货地")
            return
        }
        if (toAddress == null) {
            toast("请选择收货地")
            return
        }
        if (zxIndex == -1){
            toast("请选择装卸类型")
            return
        }
        if (hwIndex == -1){
            toast("请选择货物类别")
            return
        }
        if (wqIndex == -1){
            toast("请选择温区要求")
            return
        }
        val weiget = findViewById<EditText>(R.id.weightEt).text.toString()
        // The empty check comes first because toFloat would throw on an empty string. "0." parses
        // to zero and is rejected.
        if (weiget.isEmpty() || weiget.toFloat() <= 0f) {
            toast("请输入货物重量")
            return
        }
        val volume = findViewById<EditText>(R.id.volumeEt).text.toString()
        if (volume.isEmpty() || volume.toFloat() <= 0f) {
            toast("请输入货物体积")
            return
        }
        if(cxIndex == -1){
            toast("请选择车型")
            return
        }
        if(fkIndex == -1){
            toast("请选择付款方式")
            return
        }
        if (findViewById<TextView>(R.id.timeTv).text.isEmpty()) {
            toast("请选择到场时间")
            return
        }
        if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
            toast("请先阅读并同意《服务协议》")
            return
        }
        // Codes come from the cached RespModule object lists by the chosen indices.
        // transport_order_type is fixed at "1".
        val param = RequesterSubmitOrder()
        param.token = RespModule.loginUser.token
        param.user_id = RespModule.loginUser.userID
        param.transport_order_type = "1"
        param.goods_category = RespModule.hwList[hwIndex].dataCode
        param.load_unload_type = RespModule.zxList[zxIndex].dataCode
        param.temperature_requirement = RespModule.wqList[wqIndex].dataCode
        param.goods_weight = weiget
        param.goods_volumn = volume
        // Only "泡货" maps to "1"; both "重泡货" and "重货" map to "2".
        param.goods_type = if (findViewById<TextView>(R.id.densityTv).text == "泡货") "1" else "2"
        param.arrival_time =
            "${findViewById<TextView>(R.id.timeTv).text}:00"
        param.freight_car_size = RespModule.cx1List[cxIndex].id
        // Index 0 (发车付款) becomes "1" and index 1 (货到付款) becomes "2".
        param.pay_mode = (fkIndex + 1).toString()
        param.is_bid = if (findViewById<Switch>(R.id.bidSwitch).isChecked) "1" else "0"
        // The route has two stops: route_type "1" for loading and "2" for unloading. Both use
        // orderno "1", and each carries only the saved address id.
        val fAddress = param.Address()
        fAddress.route_type = "1"
        fAddress.address_id = fromAddress?.id
        fAddress.orderno = "1"
        val tAddress = param.Address()
        tAddress.route_type = "2"
        tAddress.address_id = toAddress?.id
        tAddress.orderno = "1"
        param.setAddress(arrayListOf(fAddress, tAddress))
        showLoadingDialog()
        param.async(this, object : IRequester {
            override fun callback(resp: Any?) {
                // The loading dialog is dismissed before the response is examined, whatever it
                // holds.
                dismissLoadingDialog()
                // A null response is reported as a service failure. A response of any other type
                // is ignored.
                if (resp == null) {
                    toast(getString(R.string.service_failed))
                    return
                }
                if (resp is RequesterSubmitOrder.Response) {
                    // On success, opens the detail page with the returned order_id, reports
                    // RESULT_OK to the caller and closes this form. Otherwise it shows the server
                    // message, or an empty toast when that message is null.
                    if (resp.success) {
                        startActivity(
                            Intent(
                                this@ReleaseSocialOrderActivity,
                                SocialOrderDetailActivity::class.java
                            ).apply {
                                putExtra(
                                    "order_id",
                                    resp.data.order_id
                                )
                            })
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else
                        toast(resp.msg ?: "")
                }
            }

        })

    }

    /**
     * Fetches one dictionary by code with a fixed token of "1". On a successful, non-null response
     * it stores the objects, appends each dataName to the matching string list, and reopens that
     * picker, or shows a toast when the list is still empty. An unsuccessful or other-typed
     * response does nothing, so the tap appears ignored.
     */
    private fun asyncData(code: String) {
        val requester = RequesterDataBase()
        requester.token = "1"
        requester.dic_code = code
        requester.async(this, object : IRequester {
            override fun callback(resp: Any?) {
                if (resp is RequesterDataBase.Response) {
                    if (resp.success && resp.data != null) {
                        when (code) {
                            "StevedoreType" -> {
                                // The object list is stored whole (its getter hands out copies,
                                // and the string list is read from it). submitOrder reads dataCode
                                // from it by the index chosen in the string list, so both lists
                                // keep the same order.
                                RespModule.zxList = resp.data
                                resp.data.forEach {
                                    RespModule.zxStrList.add(it.dataName)
                                }
                                if (RespModule.zxStrList.isNotEmpty()) showZXPicker()
                                else toast("当前缺少类型")
                            }
                            "GoodsType" -> {
                                // Same steps as the StevedoreType branch, for the goods dictionary
                                // and showHWPicker.
                                RespModule.hwList = resp.data
                                resp.data.forEach {
                                    RespModule.hwStrList.add(it.dataName)
                                }
                                if (RespModule.hwStrList.isNotEmpty()) showHWPicker()
                                else toast("当前缺少类型")
                            }
                            "TemperatureRequire" -> {
                                // Same steps again, for the temperature dictionary and
                                // showWQPicker.
                                RespModule.wqList = resp.data
                                resp.data.forEach {
                                    RespModule.wqStrList.add(it.dataName)
                                }
                                if (RespModule.wqStrList.isNotEmpty()) showWQPicker()
                                else toast("当前缺少类型")
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches car types. cx1List receives every entry and cx2List only those whose freightCarType
     * is "2", each copied into a new ArrayList. The picker reopens only when cx1StrList is
     * non-empty; otherwise a toast is shown. An unsuccessful response does nothing.
     */
    private fun asyncCarList() {
        val param = RequesterCarList()
        param.async(object : IRequester {
            override fun callback(resp: Any?) {
                if (resp is RequesterCarList.Response) {
                    if (resp.success && resp.data != null) {
                        val cx1 = java.util.ArrayList<RequesterCarList.List>()
                        cx1.addAll(resp.data)
                        RespModule.cx1List = cx1
                        val cx2 = java.util.ArrayList<RequesterCarList.List>()
                        cx2.addAll(resp.data.filter { it.freightCarType == "2" })
                        RespModule.cx2List = cx2
                        if (RespModule.cx1StrList.isNotEmpty()) showCXPicker()
                        else toast("当前缺少类型")
                    }
                }
            }

        })
    }
}
