/*
 * Runs a single order form: pickup and delivery address lists, single-choice pickers, weight,
 * volume and declared-value inputs, an arrival time and a payment choice, which are validated and
 * then passed to PriceSheet. Each single-choice picker writes its chosen position to one of the
 * *Index fields, where -1 means nothing has been chosen yet. Picker options come from shared lists
 * in RespModule. When one of those lists is empty, the picker starts a fetch instead, and the
 * fetch callback opens the picker again. Edits to weight and volume refresh the density label and
 * the capacity warning. totalDistance changes only in computeDistance, so any change to the
 * address lists needs that call before submitOrder's 150 check can see it.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.addapp.pickers.common.LineConfig
import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.picker.DateTimePicker
import cn.addapp.pickers.picker.SinglePicker
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.MarkItemActivity
import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_release_special.*

import java.util.Calendar

class ReleaseSpecialOrderActivity : BaseActivity() {
    /**
     * Filled from a restored order when hdIndex is 1, and submitOrder rejects that choice while
     * this is still null.
     */
    internal var emailAds: RequesterAddressList.List? = null
    /**
     * Route length in kilometres, truncated to two decimals by computeDistance and compared
     * against 150 in submitOrder.
     */
    private var totalDistance: Float = 0f
    /**
     * Backs the pickup RecyclerView. computeDistance walks these entries first, then toAdsList, so
     * list order decides which legs are measured.
     */
    internal var fromAdsList = ArrayList<RequesterAddressList.List>()
    internal var toAdsList = ArrayList<RequesterAddressList.List>()
    /**
     * Each index is -1 until its picker reports a choice. cxIndex also indexes RespModule.cx2List,
     * so positions in cx2StrList must line up with that list.
     */
    internal var hwIndex = -1
    internal var wqIndex = -1
    internal var cxIndex = -1
    internal var hdIndex = -1
    internal var fkIndex = -1
    /**
     * Holds year, 1-based month, day, hour and minute of the last accepted pick. It stays empty
     * until the date picker first opens, and a later reopen starts from these values.
     */
    private var time = ArrayList<Int>()

    /**
     * initBaseSet has to run before setDataAgain, because setDataAgain calls notifyDataSetChanged
     * on adapters that initBaseSet assigns, and its setText calls fire the watchers that
     * initBaseSet registers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_special)
        setTitleText("专车下单")
        loginItem.setOnClickListener {
            startActivity(Intent(this, MarkItemActivity::class.java).apply {
                putExtra("title","委托协议")
                putExtra("url",getString(R.string.release_special_item))
            })
        }
        addFromFL.setOnClickListener(FromAdsClickListener(this))
        addToFL.setOnClickListener(ToAdsClickListener(this))
        initBaseSet()
        setDataAgain()
        asyncBruthPoint("", Operation.ENTER_ORDER,eventId)
    }

    /**
     * Wires every input's listener and builds both address adapters; it does not touch any stored
     * values.
     */
    private fun initBaseSet() {
        releaseBt.setOnClickListener {
            submitOrder()
        }
        hwlxTv.setOnClickListener { showHWPicker() }
        wqyqTv.setOnClickListener { showWQPicker() }
        cllxTv.setOnClickListener { showCXPicker() }
        timeTv.setOnClickListener { onYearMonthDayTimePicker() }
        weightEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Caps decimal input at two fractional digits. For example, "12.345" has its point at
            // index 2, and 6-1-2 = 3 > 2, so it is cut to substring(0,5) = "12.34". The setText
            // call re-enters this watcher, but the trimmed text passes the check, so the recursion
            // ends. A lone "." becomes "0." with the cursor after it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var s1 = s.toString()
                if (s1 == ".") {
                    weightEt.setText("0.")
                    weightEt.setSelection(2)
                    return
                }
                if (s1.contains(".")) {
                    if (s1.length - 1 - s1.indexOf(".") > 2) {
                        s1 = s1.subSequence(0, s1.indexOf(".") + 3).toString()
                        weightEt.setText(s1)
                        weightEt.setSelection(s1.length)
                    }
                }
            }

            // Runs after every change, including the programmatic setText in setDataAgain, so
            // restored values refresh both labels at once.
            override fun afterTextChanged(editable: Editable?) {
                computeItemType()
                computeCXType()
            }
        })
        volumeEt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                computeItemType()
                computeCXType()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var s1 = s.toString()
                if (s1 == ".") {
                    volumeEt.setText("0.")
                    volumeEt.setSelection(2)
                    return
                }
                if (s1.contains(".")) {
                    if (s1.length - 1 - s1.indexOf(".") > 2) {
                        s1 = s1.subSequence(0, s1.indexOf(".") + 3).toString()
                        volumeEt.setText(s1)
                        volumeEt.setSelection(s1.length)
                    }
                }
            }
        })
        // Applies the same two-decimal rule but refreshes no label. submitOrder passes this text
        // to PriceSheet unchanged.
        hwbjEt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var s1 = s.toString()
                if (s1 == ".") {
                    hwbjEt.setText("0.")
                    hwbjEt.setSelection(2)
                    return
                }
                if (s1.contains(".")) {
                    if (s1.length - 1 - s1.indexOf(".") > 2) {
                        s1 = s1.subSequence(0, s1.indexOf(".") + 3).toString()
                        hwbjEt.setText(s1)
                        hwbjEt.setSelection(s1.length)
                    }
                }
            }
        })
        fromRv.layoutManager = LinearLayoutManager(this)
        fromRv.setHasFixedSize(true)
        fromRv.isNestedScrollingEnabled = false
        // Rows are inflated from item_order_address and bound by FromAdsBinder, which receives
        // this activity.
        fromRv.adapter = CommenAdapter<RequesterAddressList.List>(
            fromAdsList, null, null,
            { p, _ -> inflateView(p, R.layout.item_order_address) }, FromAdsBinder(this))

        toRv.layoutManager = LinearLayoutManager(this)
        toRv.setHasFixedSize(true)
        toRv.isNestedScrollingEnabled = false
        toRv.adapter = CommenAdapter<RequesterAddressList.List>(
            toAdsList, null, null,
            { p, _ -> inflateView(p, R.layout.item_order_address) }, ToAdsBinder(this))
        yjhdTv.setOnClickListener { showHDPicker() }
        paymentTv.setOnClickListener { showFkPicker() }
        emailAdsTv.setOnClickListener(EmailAdsClickListener(this))
    }

    private fun showHWPicker() {
        // Lazy load: an empty list triggers the "GoodsType" fetch, and its callback calls this
        // method again once the list is filled.
        if (RespModule.hwStrList.isEmpty()) {
            asyncData("GoodsType")
            return
        }
        val picker = SinglePicker(this, RespModule.hwStrList)
        picker.canLoop = false
        picker.setLineVisible(true)
        picker.textSize = 18
        // Reopening starts at the previous choice, or at the first entry when nothing has been
        // chosen.
        picker.selectedIndex = if (hwIndex != -1) hwIndex else 0
        picker.itemWidth = resources.displayMetrics.widthPixels
        picker.selectedTextColor = resources.getColor(R.color.colorPrimary)
        picker.unSelectedTextColor = resources.getColor(R.color.normal_color)
        picker.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                hwIndex = index
                hwlxTv.text = item
            }
        })
        picker.show()
    }
    private fun showHDPicker() {
        // Fixed two options. Index 1 reveals emailAdsTv and index 0 hides it, matching the
        // emailAds check in submitOrder.
        val picker = SinglePicker(this, arrayListOf("不需要", "需要邮寄"))
        picker.canLoop = false
        picker.setLineVisible(true)
        picker.textSize = 18
        picker.selectedIndex = if (hdIndex != -1) hdIndex else 0
        picker.itemWidth = resources.displayMetrics.widthPixels
        picker.selectedTextColor = resources.getColor(R.color.colorPrimary)
        picker.unSelectedTextColor = resources.getColor(R.color.normal_color)
        picker.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                hdIndex = index
                yjhdTv.text = item
                if (hdIndex == 1) emailAdsTv.visibility = View.VISIBLE
                else emailAdsTv.visibility = View.GONE
            }
        })
        picker.show()
    }
    private fun showFkPicker() {
        // Fixed two options. submitOrder sends the position plus one, so "1" or "2".
        val picker = SinglePicker(this, arrayListOf("发车付款", "货到付款"))
        picker.canLoop = false
        picker.setLineVisible(true)
        picker.textSize = 18
        picker.selectedIndex = if (fkIndex != -1) fkIndex else 0
        picker.itemWidth = resources.displayMetrics.widthPixels
        picker.selectedTextColor = resources.getColor(R.color.colorPrimary)
        picker.unSelectedTextColor = resources.getColor(R.color.normal_color)
        picker.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                fkIndex = index
                paymentTv.text = item
            }
        })
        picker.show()
    }
    private fun showWQPicker() {
        if (RespModule.wqStrList.isEmpty()) {
            asyncData("TemperatureRequire")
            return
        }
        val picker = SinglePicker(this, RespModule.wqStrList)
        picker.canLoop = false
        picker.setLineVisible(true)
        picker.textSize = 18
        picker.selectedIndex = if (wqIndex != -1) wqIndex else 0
        picker.itemWidth = resources.displayMetrics.widthPixels
        picker.selectedTextColor = resources.getColor(R.color.colorPrimary)
        picker.unSelectedTextColor = resources.getColor(R.color.normal_color)
        picker.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                wqIndex = index
                wqyqTv.text = item
            }
        })
        picker.show()
    }
    private fun showCXPicker() {
        if (RespModule.cx2StrList.isEmpty()) {
            asyncCarList()
            return
        }
        val picker = SinglePicker(this, RespModule.cx2StrList)
        picker.canLoop = false
        picker.setLineVisible(true)
        picker.textSize = 18
        picker.selectedIndex = if (cxIndex != -1) cxIndex else 0
        picker.itemWidth = resources.displayMetrics.widthPixels
        picker.selectedTextColor = resources.getColor(R.color.colorPrimary)
        picker.unSelectedTextColor = resources.getColor(R.color.normal_color)
        picker.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                cxIndex = index
                cllxTv.text = item
                // A new vehicle can change the capacity limits, so the warning is recomputed here
                // as well as on weight and volume edits.
                computeCXType()
            }
        })
        picker.show()
    }
    private fun onYearMonthDayTimePicker() {
        val calendar = Calendar.getInstance()
        // With no accepted pick yet, seeds the selection with the current time. Calendar.MONTH is
        // zero-based, hence the +1.
        if (time.size < 5) {
            time.clear()
            time.add(calendar.get(Calendar.YEAR))
            time.add(calendar.get(Calendar.MONTH) + 1)
            time.add(calendar.get(Calendar.DAY_OF_MONTH))
            time.add(calendar.get(Calendar.HOUR_OF_DAY))
            time.add(calendar.get(Calendar.MINUTE))
        }
        val picker = DateTimePicker(this, 3)
        picker.setActionButtonTop(true)
        picker.setDateRangeStart(calendar.get(Calendar.YEAR), 1, 1)
        // Selectable dates run from January 1 of the current year to the 11th of month 11 of the
        // following year.
        picker.setDateRangeEnd(calendar.get(Calendar.YEAR) + 1, 11, 11)
        // A stored hour or minute of 0 is preselected as 1. For example, 14:00 opens at 14:01.
        picker.setSelectedItem(
            time[0], time[1],
            time[2], if (time[3] == 0) 1 else time[3], if (time[4] == 0) 1 else time[4]
        )
        picker.setTimeRangeStart(0, 0)
        picker.setTimeRangeEnd(23, 59)
        picker.setCanLinkage(false)
        picker.setTitleText("请选择")
        picker.setWeightEnable(true)
        picker.setWheelModeEnable(true)
        val leftLineConfig = LineConfig()
        leftLineConfig.color = Color.BLUE
        leftLineConfig.alpha = 120
        leftLineConfig.isVisible = true
        picker.setLineConfig(leftLineConfig)
        // Null labels leave the wheels without unit text.
        picker.setLabel(null, null, null, null, null)
        picker.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(
                year: String,
                month: String,
                day: String,
                hour: String,
                minute: String
            ) {
                val cal = Calendar.getInstance()
                cal.set(year.toInt(),month.toInt()-1,day.toInt(),hour.toInt(),minute.toInt())
                val t = cal.timeInMillis
                val calendar = Calendar.getInstance()
                // The chosen time must be at least 6*60*60*1000 = 21,600,000 ms after now. With
                // the clock at 09:00, a pick of 14:30 is only 5.5 hours ahead, so it is refused
                // and the picker reopens. time is untouched, so the reopened picker starts at the
                // earlier value.
                if (t - calendar.timeInMillis < 6*60*60*1000){
                    toast("到场时间需要在当前时间6个小时后")
                    onYearMonthDayTimePicker()
                    return
                }
                // Stores the picker's strings as given. submitOrder checks only that this text is
                // non-empty.
                timeTv.text = year + "-" + month + "-" + day + " " + hour + ":" + minute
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
     * Shows remindFl only when weight and volume are both positive and a vehicle is chosen, and
     * either value exceeds that vehicle's freightCarLoad or freightCarVolume. For example, weight
     * 12 against a load of 10 shows it. Every other case hides it.
     */
    private fun computeCXType() {
        val sWeight = weightEt.text.toString()
        val sVolume = volumeEt.text.toString()
        if (sWeight.isNotEmpty() && sVolume.isNotEmpty() && sWeight.toFloat() > 0 && sVolume.toFloat() > 0 && cxIndex != -1) {
            val cxBean = RespModule.cx2List[cxIndex]
            if (sWeight.toFloat() > cxBean.freightCarLoad.toFloat() || sVolume.toFloat() > cxBean.freightCarVolume.toFloat()){
                remindFl.visibility = View.VISIBLE
            }else{
                remindFl.visibility = View.GONE
            }
        }else {
            remindFl.visibility = View.GONE
        }
    }

    private fun computeItemType() {
        val sWeight = weightEt.text.toString()
        val sVolume = volumeEt.text.toString()
        if (sWeight.isNotEmpty() && sVolume.isNotEmpty() && sWeight.toFloat() > 0 && sVolume.toFloat() > 0){
            // Density is weight times 1000 divided by volume. For example, 2 and 5 give 400, which
            // falls in [300, 800) and gets the first label. 10 and 5 give 2000, which gets the
            // second label. 1 and 5 give 200, which is under 300 and gets the third label.
            val density = (sWeight.toFloat()*1000)/sVolume.toFloat()
            densityTv.text = if (density>=300)
                if(density >= 300 && density < 800) "重泡货" else "重货" else "泡货"
        }else{
            densityTv.text = ""
        }
    }
    /**
     * Refills the form from one of two intent sources. A serializable OrderModel under "data"
     * restores every field. Otherwise, optional single "fromAds" and "toAds" entries seed the two
     * lists.
     */
    private fun setDataAgain() {
        val order = intent.getSerializableExtra("data") as? OrderModel
        if (order != null) {
            fromAdsList.clear()
            fromAdsList.addAll(order.fAdsList)
            toAdsList.clear()
            toAdsList.addAll(order.tAdsList)
            // 添加提货地址按钮
            if (fromAdsList.size < 5) addFromFL.visibility = View.VISIBLE
            else addFromFL.visibility = View.GONE

            // 添加收货地址按钮
            if (toAdsList.size < 5) addToFL.visibility = View.VISIBLE
            else addToFL.visibility = View.GONE
            // Restored indexes are used directly on the RespModule string lists, so each list must
            // already hold more than that many entries.
            hwIndex = order.hwIndex
            if (hwIndex != -1) hwlxTv.text = RespModule.hwStrList[hwIndex]
            wqIndex = order.wqIndex
            if (wqIndex != -1) wqyqTv.text = RespModule.wqStrList[wqIndex]
            cxIndex = order.cxIndex
            if (cxIndex != -1) cllxTv.text = RespModule.cx2StrList[cxIndex]
            weightEt.setText(order.weight)
            volumeEt.setText(order.volumn)
            hwbjEt.setText(order.hwValue)
            hdIndex = order.hdIndex
            if (hdIndex != -1) {
                if (hdIndex == 0) {
                    yjhdTv.text = "不需要"
                    emailAdsTv.visibility = View.GONE
                } else {
                    yjhdTv.text = "需要邮寄"
                    emailAdsTv.visibility = View.VISIBLE
                    emailAds = order.eAds
                    // When province and city are equal, the name is shown once, with the province
                    // part dropped.
                    if (emailAds?.province == emailAds?.city)
                        emailAdsTv.text = emailAds?.city + emailAds?.district + emailAds?.street + emailAds?.address
                    else emailAdsTv.text = emailAds?.province + emailAds?.city + emailAds?.district + emailAds?.street + emailAds?.address
                }
            }
            fkIndex = order.fkIndex
            if (order.fkIndex != -1) paymentTv.text = if (fkIndex == 0) "发车付款" else "货到付款"
        } else {
            val fromAds = intent.getSerializableExtra("fromAds") as? RequesterAddressList.List
            val toAds = intent.getSerializableExtra("toAds") as? RequesterAddressList.List
            if (fromAds != null) {
                fromAdsList.add(fromAds)
            }
            if (toAds != null) {
                toAdsList.add(toAds)
            }
        }
        // Adapters are notified only after both lists are filled. computeDistance then brings
        // distanceTv and totalDistance in line with the final lists.
        fromRv.adapter.notifyDataSetChanged()
        toRv.adapter.notifyDataSetChanged()
        computeDistance()
    }
    /**
     * Checks the form in a fixed order, and the first failing rule shows its toast and returns.
     * The 150 limit uses totalDistance, so it is only as current as the last computeDistance call.
     */
    private fun submitOrder() {
        if(fromAdsList.isEmpty()){
            toast("请添加装货地")
            return
        }
        if(toAdsList.isEmpty()){
            toast("请添加收货地")
            return
        }
        if(totalDistance > 150){
            toast("您选择的起始地超过150公里，请选择社会运力下单")
            return
        }
        if(hwIndex==-1) {
            toast("请选择货物类别")
            return
        }
        if(wqIndex==-1) {
            toast("请选择温区要求")
            return
        }
        val sWeight = weightEt.text.toString()
        if(sWeight.isEmpty() || sWeight.toFloat()<=0){
            toast("请输入货物重量")
            return
        }
        val sVolume = volumeEt.text.toString()
        if(sVolume.isEmpty() || sVolume.toFloat()<=0){
            toast("请输入货物体积")
            return
        }
        if(hdIndex == -1){
            toast("请选择是否需要邮寄回单")
            return
        }
        if(hdIndex == 1 && emailAds == null){
            toast("请选择邮寄回单地址")
            return
        }
        if(cxIndex==-1) {
            toast("请选择车型")
            return
        }
        if(timeTv.text.isEmpty()){
            toast("请选择到场时间")
            return
        }
        if(fkIndex==-1) {
            toast("请选择付款方式")
            return
        }
        if(!checkbox.isChecked){
            toast("请先阅读并同意《服务协议》")
            return
        }
        // Catches declared values that start with a point, such as a pasted ".5". Typed input is
        // normally turned into "0." by the watcher instead.
        if(hwbjEt.text.toString().isNotEmpty() && hwbjEt.text.toString().startsWith(".")){
            toast("请输入正确的保价金额")
            return
        }

        // PriceSheet receives the distance text, the stop count (two pickups and one delivery give
        // 3), the hdIndex choice as "0" or "1", payment as "1" or "2", the chosen cx2List vehicle
        // id, and the raw declared value, which may be empty.
        PriceSheet(
            this,
            distanceTv.text.toString(),
            fromAdsList.size+toAdsList.size,
            hdIndex.toString(),
            (fkIndex+1).toString(),
            RespModule.cx2List[cxIndex].id,
            hwbjEt.text.toString()
        ).let {
            it.show()
            // The listener is attached after show and carries the validated weight and volume
            // strings for the later submission.
            it.listener = SubmitSpecialOrderListener(this@ReleaseSpecialOrderActivity,sWeight,sVolume)
        }
    }
    /**
     * Adds straight-line legs between consecutive entries of the pickups followed by the
     * deliveries. With fewer than two addresses in total, the distance row is hidden and
     * totalDistance keeps its previous value.
     */
    internal fun computeDistance() {
        val addressList = ArrayList<RequesterAddressList.List>()
        addressList.addAll(fromAdsList)
        addressList.addAll(toAdsList)
        if (addressList.size > 1) {
            distanceLL.visibility = View.VISIBLE
            var distance = 0f
            // For n addresses the loop covers indexes 0..n-2, giving n-1 legs; for example, three
            // addresses give two legs.
            for (index in 0..(addressList.size-2)) {
                val from = LatLng(addressList[index].latitude.toDouble(), addressList[index].longitude.toDouble())
                val to = LatLng(
                    addressList[index + 1].latitude.toDouble(), addressList[index + 1].longitude.toDouble())
                distance += AMapUtils.calculateLineDistance(from, to)
            }
            // calculateLineDistance returns metres. A total of 12345.6 becomes 1234.56, truncates
            // to 1234, and is stored as 12.34 km.
            totalDistance = (distance / 10).toInt() / 100f
            distanceTv.text = totalDistance.toString()
        } else distanceLL.visibility = View.GONE
    }

    private fun asyncData(code: String) {
        RequesterDataBase().let {
            it.token = "1"
            it.dic_code = code
            // The callback acts only on a successful response with non-null data, so any failure
            // leaves the picker closed with no message.
            it.async(this,object : IRequester{
                override fun callback(result: Any?) {
                    if (result is RequesterDataBase.Response) {
                        if (result.success) {
                            if (result.data != null) {
                                // The code passed in selects which RespModule list pair is filled.
                                // Any code other than these two is ignored.
                                when(code){
                                    "GoodsType" -> {
                                        RespModule.hwList = result.data
                                        // Appends without clearing. That is harmless only because
                                        // the fetch starts solely when the string list is empty.
                                        result.data.forEach { RespModule.hwStrList.add(it.dataName) }
                                        if(RespModule.hwStrList.isNotEmpty()) showHWPicker()
                                        else toast("当前缺少类型")
                                    }
                                    "TemperatureRequire" -> {
                                        RespModule.wqList = result.data
                                        result.data.forEach { RespModule.wqStrList.add(it.dataName) }
                                        if(RespModule.wqStrList.isNotEmpty()) showWQPicker()
                                        else toast("当前缺少类型")
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }
    private fun asyncCarList() {
        RequesterCarList().let {
            it.async(object : IRequester{
                override fun callback(result: Any?) {
                    if (result is RequesterCarList.Response) {
                        if (result.success) {
                            if (result.data != null) {
                                // cx1List keeps every vehicle, while cx2List keeps only entries
                                // whose freightCarType is "2". computeCXType and submitOrder look
                                // up cx2List by cxIndex.
                                RespModule.cx1List = ArrayList<RequesterCarList.List>().apply { addAll(result.data) }
                                RespModule.cx2List = ArrayList<RequesterCarList.List>().apply {
                                    addAll(result.data.filter { it.freightCarType == "2" })
                                }
                                if(RespModule.cx2StrList.isNotEmpty()) showCXPicker()
                                else toast("当前缺少类型")
                            }
                        }
                    }
                }
            })
        }
    }
}
