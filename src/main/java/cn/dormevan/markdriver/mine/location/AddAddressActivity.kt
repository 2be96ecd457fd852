/*
 * Collects a contact name, phone, region, detailed address and house number, then submits them as
 * a new saved address. The region comes from a province/city/district picker. The detailed address
 * either comes back from LocationMapActivity (request 101) with coordinates already set, or is
 * taken from the addressEt text and geocoded first. The province-to-longitude fields and isForMap
 * are shared state: picking a different region clears the address part, and the save button uses
 * isForMap to choose between submitting directly and geocoding. addAddress is the single submit
 * path, and it closes the screen with RESULT_OK on success.
 */
package cn.dormevan.markdriver.mine.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterAddAddress

import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.cyriza.qingdaoproject.base.filterCHNText
import com.cyriza.qingdaoproject.base.filterEmojiText
import com.cyriza.qingdaoproject.base.toast

class AddAddressActivity : BaseActivity() {
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var street: String? = null
    private var address: String? = null
    private var latitude: String? = null
    private var longitude: String? = null
    /**
     * True only after a map result has filled the address and coordinates; a changed region pick
     * resets it to false.
     */
    private var isForMap: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        setTitleText("添加常用地址")
        val linkNameTv = findViewById<EditText>(R.id.linkNameTv)
        linkNameTv.filterCHNText(8)
        val mphEt = findViewById<EditText>(R.id.mphEt)
        mphEt.filterEmojiText(16)
        findViewById<TextView>(R.id.pcdTv).setOnClickListener {
            onAddressPicker()
        }
        findViewById<LinearLayout>(R.id.mapLL).setOnClickListener {
            // The map screen needs a region first; latitude and longitude may still be null here
            // and are passed as they are, under the keys "lat" and "lnt".
            if (province != null && city != null && district != null) {
                val intent = Intent(this, LocationMapActivity::class.java)
                intent.putExtra("province", province)
                intent.putExtra("city", city)
                intent.putExtra("district", district)
                intent.putExtra("address", address)
                intent.putExtra("street", street)
                intent.putExtra("lat", latitude)
                intent.putExtra("lnt", longitude)
                startActivityForResult(intent, 101)
            } else {
                toast("请先选择省市区")
            }
        }
        findViewById<Button>(R.id.saveBt).setOnClickListener {
            // Checks run in order and the first failure shows its toast and stops. The phone check
            // only requires exactly 11 characters of any kind.
            val length = findViewById<EditText>(R.id.linkNameTv).text.toString().length
            if (length == 0) {
                toast("请输入联系人")
            } else if (findViewById<EditText>(R.id.linkPhoneTv).text.length != 11) {
                toast("请输入正确的联系人电话")
            } else if (findViewById<TextView>(R.id.pcdTv).text.isEmpty()) {
                toast("请选择地址所在地区")
            } else if (findViewById<TextView>(R.id.addressEt).text.toString().isEmpty()) {
                toast("请选择详细地址")
            } else {
                // On the map path the coordinates are already known; otherwise they must be
                // geocoded before addAddress can run.
                if (isForMap) {
                    addAddress()
                } else {
                    getLocationFromAddress(findViewById<TextView>(R.id.addressEt).text.toString())
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled map screen or missing data leaves all current state unchanged.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            isForMap = true
            val poi = data.getSerializableExtra("ads") as LocationMapActivity.AdsPoi
            // The !! operators throw if the returned poi lacks a province, city, district or
            // snippet.
            province = poi.provinceName!!
            city = poi.cityName!!
            district = poi.adName!!
            street = poi.snippet!!
            address = poi.title
            latitude = poi.latitude
            longitude = poi.longitude
            // When province and city are equal, the name is shown only once, followed by the
            // district.
            if (province == city) {
                findViewById<TextView>(R.id.pcdTv).text = "${city}${district}"
            } else {
                findViewById<TextView>(R.id.pcdTv).text = "${province}${city}${district}"
            }
            // Keep only the part of street and address below the district level
            street = street!!.replace(province!!, "").replace(city!!, "").replace(district!!, "")
            // For example, with province "A省", city "B市" and district "C区", the title "A省B市C区D路"
            // becomes "D路". The replace calls remove every occurrence, not just a leading one.
            address = address!!.replace(province!!, "").replace(city!!, "").replace(district!!, "")
            // The field shows the raw snippet and title, not the stripped street and address saved
            // above.
            findViewById<TextView>(R.id.addressEt).text = "${poi.snippet}${poi.title}"

        }
    }
    /**
     * Asynchronous forward geocoding limited to the chosen city. A non-empty result submits using
     * the first match's coordinates. An empty list shows a toast, and a null result does nothing.
     */
    private fun getLocationFromAddress(ads: String) {
        val geocoderSearch = GeocodeSearch(this)
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
                if (geocodeResult != null) {
                    val result: List<GeocodeAddress> = geocodeResult.geocodeAddressList
                    if (result.isEmpty()) {
                        toast("请输入详细地址")
                    } else {
                        latitude = result[0].latLonPoint.latitude.toString()
                        longitude = result[0].latLonPoint.longitude.toString()
                        // The address becomes the whole entered text. The street stays empty
                        // because the region pick cleared it.
                        address = ads
                        addAddress()
                    }
                }
            }
        })
        // The city is non-null here because pcdTv can only be non-empty after the picker or a map
        // result has set the city.
        val query = GeocodeQuery(ads, city)
        geocoderSearch.getFromLocationNameAsyn(query)
    }
    private fun onAddressPicker() {
        val task = AddressPickTask(this)
        task.setHideProvince(false)
        task.setHideCounty(false)
        task.setCallback(object : AddressPickTask.Callback {
            override fun onAddressInitFailed() {
                toast("数据初始化失败")
            }

            override fun onAddressPicked(province: Province, city: City, county: County?) {
                // Picking the same region again keeps the existing address and map data. Only a
                // change resets them.
                if (this@AddAddressActivity.province != province.areaName ||
                        this@AddAddressActivity.city != city.areaName ||
                        this@AddAddressActivity.district != county?.areaName) {
                    this@AddAddressActivity.province = province.areaName
                    this@AddAddressActivity.city = city.areaName
                    this@AddAddressActivity.district = county?.areaName ?: ""
                    if (province.areaName == city.areaName) {
                        findViewById<TextView>(R.id.pcdTv).text = "${province.areaName}${county?.areaName ?: ""}"
                    } else {
                        findViewById<TextView>(R.id.pcdTv).text = "${province.areaName}${city.areaName ?: ""}${county?.areaName ?: ""}"
                    }
                    // The address, street and coordinates belonged to the previous region, so they
                    // are cleared. Saving then requires a new map pick or new geocoding.
                    this@AddAddressActivity.address = ""
                    this@AddAddressActivity.street = ""
                    this@AddAddressActivity.latitude = null
                    this@AddAddressActivity.longitude = null
                    this@AddAddressActivity.isForMap = false
                    findViewById<TextView>(R.id.addressEt).text = ""
                }
            }
        })
        // The picker opens on the current selection, or on 北京 / 北京 / 东城 if nothing has been chosen
        // yet.
        task.execute(if (province == null) { "北京" } else { province!! }, if (city == null) { "北京" } else { city!! }, if (district == null) { "东城" } else { district!!})
    }

    /**
     * Builds the request from the login session, the form fields and the shared location fields.
     * It is reached from either the map path or the geocoding callback.
     */
    private fun addAddress() {
        val addAddress = RequesterAddAddress()
        addAddress.userId = RespModule.loginUser.userID
        addAddress.token = RespModule.loginUser.token
        addAddress.linkName =findViewById<EditText>(R.id.linkNameTv).text.toString()
        addAddress.linkPhone =findViewById<EditText>(R.id.linkPhoneTv).text.toString()
        addAddress.province = province
        addAddress.city = city
        addAddress.district = district
        addAddress.street = street
        addAddress.address = address
        addAddress.longitude = "$longitude"
        addAddress.latitude = "$latitude"
        addAddress.houseNumber = findViewById<EditText>(R.id.mphEt).text.toString()
        // The loading dialog is dismissed at the start of the callback, whatever the outcome.
        showLoadingDialog()
        addAddress.async(this) {
            dismissLoadingDialog()
            // A null reply shows the generic service failure message. A reply of any other type is
            // ignored after the dialog closes.
            if (it == null) {
                toast(getString(R.string.service_failed))
            } else if (it is RequesterAddAddress.Response) {
                if (it.success) {
                    toast("保存成功")
                    // RESULT_OK tells the starting activity that an address was saved before this
                    // screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    toast(it.msg)
                }
            }
        }
    }
}
