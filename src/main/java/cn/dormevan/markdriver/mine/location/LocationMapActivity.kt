/*
 * Lets the user pick an address on an AMap 2D map and returns it to the caller as a serializable
 * AdsPoi under the "ads" extra with RESULT_OK. A pick can come from three paths: a keyword POI
 * search in the intent's "city" listed in adsRv, a tap on the map that is reverse-geocoded, or
 * coordinates passed in through the intent. Each path builds poiItem and calls showMarker to
 * center and mark the map. poiList, selectIndex and poiItem are shared by the list binder, the
 * search callbacks and the confirm button, so whichever path ran last decides what is returned,
 * and mapView gets every lifecycle call through the overrides below.
 */
package cn.dormevan.markdriver.mine.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_location_map.*
import kotlinx.android.synthetic.main.item_poi.view.*

import java.io.Serializable

class LocationMapActivity : BaseActivity() {
    /**
     * Assigned from mapView.map in onCreate and null before that.
     */
    private var aMap: AMap? = null
    /**
     * Backs the adapter; it is changed in place and the adapter is notified, never replaced.
     */
    var poiList = ArrayList<PoiItem>()
    /**
     * Current pick; while it is null the confirm button shows a toast instead of returning.
     */
    var poiItem: AdsPoi? = null
    /**
     * Request code 0, matched again in onRequestPermissionsResult.
     */
    private var PERMISSON_REQUESTCODE: Int = 0
    /**
     * All of these are checked, and the denied ones are requested together in one dialog.
     */
    private val needPermissions = arrayListOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.READ_PHONE_STATE)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_map)
        // mapView must get onCreate with the saved state before its map is used below.
        mapView.onCreate(savedInstanceState)
        setTitleText("选择详细地址")
        adsRv.layoutManager = LinearLayoutManager(this)
        // Each row shows its 1-based number and "title(snippet)", and the check icon only where
        // position equals selectIndex.
        adsRv.adapter =
            CommenAdapter(
                poiList,
                createView = { group, _ ->
                    LayoutInflater.from(adsRv.context).inflate(R.layout.item_poi, group, false)
                },
                binder = { holder, position ->
                    if (position == selectIndex) {
                        holder?.containerView?.selectIv?.visibility = View.VISIBLE
                    } else {
                        holder?.containerView?.selectIv?.visibility = View.GONE
                    }
                    holder?.containerView?.indexTv?.text = "${position + 1}"
                    holder?.containerView?.contentTv?.text = "${list[position].title}(${list[position].snippet})"
                    holder?.containerView?.setOnClickListener {
                        // A tap makes this row the only selected one, rebinds all rows to move the
                        // check icon, marks the POI's enter point and replaces poiItem with this
                        // row's fields.
                        selectIndex = position
                        notifyDataSetChanged()
                        showMarker(
                            LatLng(
                                list[position].enter.latitude,
                                list[position].enter.longitude
                            ),
                            list[position].title,
                            list[position].snippet
                        )
                        poiItem = AdsPoi().apply {
                            provinceName = list[position].provinceName
                            cityName = list[position].cityName
                            adName = list[position].adName
                            snippet = list[position].snippet
                            longitude = list[position].enter.longitude.toString()
                            latitude = list[position].enter.latitude.toString()
                            title = list[position].title
                        }
                    }
                }
            )

        // Must run before the aMap!! call below, which would throw while aMap is still null.
        aMap = mapView.map
        // Only starts the request; the rest of setup goes on without waiting for the answer.
        checkPermissions(needPermissions)

        // Confirm returns poiItem as a Serializable extra and closes the screen; with no pick it
        // only shows a toast.
        setRightBtText("确定") {
            when (poiItem != null) {
                true -> {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("ads", poiItem)
                    })
                    finish()
                }
                false -> {
                    toast(this, "请选择一个地址")
                }
            }
        }

        // Refresh interval of 20000 ms, with the device position shown.
        aMap!!.setMyLocationStyle(MyLocationStyle().apply {
            interval(20000)
            showMyLocation(true)
        })

        // `it` is the tapped LatLng; each tap creates its own GeocodeSearch and sends one reverse
        // query.
        aMap?.setOnMapClickListener {
            val geocoderSearch = GeocodeSearch(this@LocationMapActivity)
            geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

                }

                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                    //解析result获取地址描述信息
                    if (regeocodeResult?.regeocodeAddress != null && regeocodeResult.regeocodeAddress.province != null && regeocodeResult.regeocodeAddress.city != null && regeocodeResult.regeocodeAddress.formatAddress != null) {
                        regeocodeResult.regeocodeAddress.apply {
                            if (formatAddress.isNullOrEmpty()) {
                                toast(this@LocationMapActivity, "当前地址无效,请重新选取")
                            } else {
                                poiItem = AdsPoi().apply {
                                    this.provinceName = province
                                    this.cityName = city
                                    adName = district
                                    snippet = streetNumber.street.toString()
                                    longitude = it.longitude.toString()
                                    latitude = it.latitude.toString()
                                    // The title is the formatted address with the province, city,
                                    // district, township and street names removed, e.g.
                                    // "P省C市D区T街道S路12号" with those parts as "P省", "C市", "D区", "T街道"
                                    // and "S路" leaves "12号".
                                    title = formatAddress.replace(province, "").replace(city, "").replace(district, "").replace(township, "").replace(streetNumber.street, "")
                                }
                                showMarker(
                                    it,
                                    poiItem?.title!!,
                                    poiItem?.snippet!!
                                )
                                // The tapped point is not a search result, so the list is emptied,
                                // unselected and hidden, while poiItem holds the tapped address.
                                selectIndex = -1
                                poiList.clear()
                                adsRv.adapter.notifyDataSetChanged()
                                adsRv.visibility = View.GONE
                            }
                        }
                    } else {
                        toast(this@LocationMapActivity, "当前地址无效,请重新选取")
                    }
                }
            })
            // Reverse geocode within a 500 m radius of the tap, with AMAP coordinates; the answer
            // arrives through the listener above.
            geocoderSearch.getFromLocationAsyn(
                RegeocodeQuery(
                    LatLonPoint(it.latitude, it.longitude),
                    500f,
                    GeocodeSearch.AMAP
                )
            )
        }


        // Zoom level 18; later camera moves in showMarker only change the center and keep this
        // zoom.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(18f))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A null query returns false and leaves it to the SearchView; otherwise the search
            // starts, focus goes to focusView and the keyboard is closed.
            override fun onQueryTextSubmit(query: String?): Boolean {
                when (query) {
                    null -> return false
                    else -> {
                        poiSearch(query)
                        focusView.isFocusable = true
                        focusView.isFocusableInTouchMode = true
                        searchView.clearFocus()
                        closeSoftInput()
                        return true
                    }
                }
            }

            // Typing starts nothing; searches run only on submit.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })

        // City plus district is the address to geocode, used only when no "lat" extra is given.
        getLatlon(intent.getStringExtra("city") + intent.getStringExtra("district"))
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    /**
     * focusView is made focusable again on each resume, so it can take focus.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        focusView.isFocusable = true
        focusView.isFocusableInTouchMode = true
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Selected address handed back to the caller; every field is nullable and the coordinates are
     * decimal strings.
     */
    class AdsPoi : Serializable {
        var provinceName:String? = null
        var cityName: String? = null
        var adName: String? = null
        var snippet: String? = null
        var longitude: String? = null
        var latitude: String? = null
        var title: String? = null
    }

    /**
     * Keyword search limited to the "city" extra, with no type filter, fetching page 0 of up to 30
     * results.
     */
    private fun poiSearch(keyword: String) {
        val city = intent.getStringExtra("city")
        val searchQuery = PoiSearch.Query(keyword, "", city)
        searchQuery.pageSize = 30
        searchQuery.pageNum = 0
        val poiSearch = PoiSearch(this, searchQuery)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
            }

            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                // Only POIs with an enter point are kept, as markers and AdsPoi use those
                // coordinates; `let` also runs when result is null, hence the null check.
                result?.pois?.filter {
                    it.enter != null
                }.let {
                    if (it == null || it.isEmpty()) {
                        toast(this@LocationMapActivity, "您输入的地址无效,请重新输入查询")
                    } else {
                        // The first hit is preselected, marked and stored in poiItem, so
                        // confirming right after a search returns it.
                        selectIndex = 0
                        poiList.clear()
                        poiList.addAll(it)
                        adsRv.adapter.notifyDataSetChanged()
                        adsRv.visibility = View.VISIBLE
                        val latLng =
                            LatLng(it[0].enter.latitude, it[0].enter.longitude)
                        showMarker(
                            latLng,
                            it[0].title,
                            it[0].snippet
                        )
                        poiItem = AdsPoi().apply {
                            provinceName = it[0].provinceName
                            cityName = it[0].cityName
                            adName = it[0].adName
                            snippet = it[0].snippet
                            longitude = it[0].enter.longitude.toString()
                            latitude = it[0].enter.latitude.toString()
                            title = it[0].title
                        }
                    }
                }
            }
        })
        poiSearch.searchPOIAsyn()
    }

    /**
     * Requests only the permissions that are not granted; when that list is empty nothing is
     * asked.
     */
    private fun checkPermissions(permissions: ArrayList<String>) {
        val needRequestPermissonList = findDeniedPermissions(permissions)
        if (null != needRequestPermissonList && needRequestPermissonList.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                needRequestPermissonList.toTypedArray(),
                PERMISSON_REQUESTCODE
            )
        }
    }

    private fun findDeniedPermissions(permissions: List<String>) : List<String>{
        val needRequestPermissonList = ArrayList<String>()
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm)
            }
        }
        return needRequestPermissonList
    }

    /**
     * True only if every result is granted; an empty array gives true.
     */
    private fun verifyPermissions(grantResults: IntArray): Boolean {
        var i = 0
        while (i < grantResults.size) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            i++
        }
        return true
    }

    /**
     * A single denial among the results opens the dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                isNeedCheck = false
                showMissingPermissionDialog()
            }
        }
    }

    private var isNeedCheck = true

    /**
     * The dialog cannot be dismissed: cancel closes this screen, confirm opens this app's system
     * settings page.
     */
    private fun showMissingPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("权限申请")
        builder.setMessage("本app需要定位权限,请授予定位权限!")

        builder.setNegativeButton("取消") { _, _ ->
            this@LocationMapActivity.finish()
        }
        builder.setPositiveButton("确认") { _, _ ->
            startAppSettings()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Moves the camera center, then clear() removes every overlay so only this one marker stays,
     * with its info window opened at once.
     */
    fun showMarker(latLng: LatLng, title: String, street: String) {
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        aMap?.clear()
        aMap?.let {
            var options = MarkerOptions()
            options.position(latLng)
            options.title(title)
            options.snippet(street)
            val addMarker = it.addMarker(options)
            addMarker?.showInfoWindow()
        }
    }

    private fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + this.packageName)
        startActivity(intent)
    }

    /**
     * 0-based index into poiList of the highlighted row; -1 means none.
     */
    private var selectIndex = -1

    /**
     * 将具体地址转换为 gps信息,在地图上显示出来
     * @param cityName 城市名
     */
    private fun getLatlon(cityName: String) {
        // Without a "lat" extra the map is only centered on the geocoded city and district and
        // nothing is picked; with it, the passed address becomes the pick at once.
        if (intent.getStringExtra("lat") == null) {
            val geocoderSearch = GeocodeSearch(this)
            geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                    // Only rCode 1000 is handled; other codes end without a message.
                    if (rCode == 1000) {
                        if (result != null && result.geocodeAddressList != null && result.geocodeAddressList.size > 0) {
                            // The first match only moves the camera; no marker is set and poiItem
                            // stays unchanged.
                            val address = result.geocodeAddressList[0]
                            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(address.latLonPoint.latitude, address.latLonPoint.longitude)))
                        } else {
                            toast(this@LocationMapActivity, "地址名出错")
                        }
                    }
                }

                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {

                }

            })
            // The query address is the trimmed city plus district text, searched within the "city"
            // extra.
            val query = GeocodeQuery(cityName.trim(), intent.getStringExtra("city"))// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，

            geocoderSearch.getFromLocationNameAsyn(query)// 发起异步地理编码请求
        } else {
            // The passed address is rebuilt from the extras, so confirming at once returns it;
            // longitude is read from "lnt".
            poiItem = AdsPoi().apply {
                provinceName = intent.getStringExtra("province")
                this.cityName = intent.getStringExtra("city")
                adName = intent.getStringExtra("district")
                snippet = intent.getStringExtra("street")
                longitude = intent.getStringExtra("lnt")
                latitude = intent.getStringExtra("lat")
                title = intent.getStringExtra("address")
            }

            // The coordinate strings are parsed back into doubles, and a missing title or street
            // becomes an empty string.
            showMarker(
                LatLng(poiItem?.latitude?.toDouble()!!, poiItem?.longitude?.toDouble()!!),
                poiItem!!.title?:"",
                poiItem!!.snippet ?: ""
            )
        }
    }
}
