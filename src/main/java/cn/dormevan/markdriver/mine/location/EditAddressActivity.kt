/*
 * Edits one saved address passed in as the "ads" extra: its values are copied into the activity's
 * fields, shown in the views, and then replaced by either the region picker or the map screen
 * (request 101). The region and location fields are shared state: both the picker callback and
 * onActivityResult write them, and updateAddress reads them together with the contact text from
 * the views. Picking a different region clears street, address and coordinates, so location
 * details from the old region are not sent with the new one. A successful update returns RESULT_OK
 * and closes the screen.
 */
package cn.dormevan.markdriver.mine.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterUpdateAddress

import com.cyriza.qingdaoproject.base.filterCHNText
import com.cyriza.qingdaoproject.base.filterEmojiText
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_edit_address.*

/**
 *编辑地址
 */
class EditAddressActivity : BaseActivity() {
    // Set to true once a map result has been applied.
    private var isForMap = false
    // The region and location fields below are what updateAddress submits; they start from the
    // passed record and are overwritten by picker or map results.
    private var province:String = ""//省
    private var city:String = ""//市
    private var district:String = ""
    private var street:String = ""
    private var address:String = ""
    // Coordinates are nullable because picking a new region clears them until the map supplies new
    // ones.
    private var latitude:String? = null
    private var longitude:String? = null
    // Assigned in onCreate before any listener can run; its id selects the record to update.
    private lateinit var ads: RequesterAddressList.List
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_address)
        setTitleText("编辑地址")
        linkNameTv.filterCHNText(8)
        mphEt.filterEmojiText(16)
        // The launching screen must put a Serializable RequesterAddressList.List under "ads",
        // otherwise this cast throws.
        ads = intent.getSerializableExtra("ads") as RequesterAddressList.List
        province = ads.province
        city = ads.city
        district = ads.district
        street = ads.street
        address = ads.address
        latitude = ads.latitude
        longitude = ads.longitude
        mapLL.setOnClickListener {
            if (province == null || city == null || district == null){
                toast("请先选择省市区")
                return@setOnClickListener
            }
            // The current region and location go to the map screen; longitude travels under the
            // key "lnt".
            startActivityForResult(Intent(this, LocationMapActivity::class.java).apply {
                putExtra("province",province) //省份
                putExtra("city",city.toString()) //市县
                putExtra("district",district.toString()) //区域
                putExtra("address",address) //详细地址
                putExtra("street",street) //街道
                putExtra("lat",latitude) //坐标lat
                putExtra("lnt",longitude) //坐标lng
            }, 101)
        }

        linkNameTv.setText(ads.linkName ?: "")
        linkPhoneTv.setText(ads.linkPhone ?: "")
        // When province and city share a name, the label shows city plus district so the name is
        // not shown twice.
        if (ads.province == ads.city) {
            pcdTv.text = (ads.city ?: "") + (ads.district ?: "")
        }else{
            pcdTv.text = (ads.province ?: "") + (ads.city ?: "") + (ads.district ?: "")
        }
        // The detail line is street followed by address, with missing parts treated as empty.
        addressEt.text = "${ads.street?:""}${ads.address?:""}"
        mphEt.setText((ads.houseNumber ?: "").toString())
        pcdTv.setOnClickListener {
            onAddressPicker()
        }
        saveBt.setOnClickListener {
            if (linkNameTv.text.toString().isEmpty()) {
                toast("请输入联系人")
                return@setOnClickListener
            }
            // The phone must be exactly 11 characters; its content is not otherwise checked here.
            if (linkPhoneTv.getText().length != 11) {
                toast("请输入正确的联系人电话")
                return@setOnClickListener
            }
            if (pcdTv.text.isEmpty()) {
                toast("请选择地址所在地区")
                return@setOnClickListener
            }
            if (addressEt.text.toString().isEmpty()) {
                toast("请填写详细地址")
                return@setOnClickListener
            }
            updateAddress()
        }
    }

    private fun onAddressPicker() {
        // Province and county columns stay visible, so the user picks all three levels.
        val task = AddressPickTask(this)
        task.setHideProvince(false)
        task.setHideCounty(false)
        task.setCallback(object : AddressPickTask.Callback {
            override fun onAddressInitFailed() {
                toast("数据初始化失败")
            }

            override fun onAddressPicked(
                province: Province,
                city: City,
                county: County?
            ) {
                // Only a different choice resets anything; picking the same region again keeps the
                // map-derived street and coordinates.
                if ( this@EditAddressActivity.province != province.areaName
                    || this@EditAddressActivity.city != city.areaName
                    || this@EditAddressActivity.district != county?.areaName ){
                    this@EditAddressActivity.province = province.areaName
                    this@EditAddressActivity.city = city.areaName
                    // A missing county is stored as an empty string.
                    this@EditAddressActivity.district = county?.areaName ?: ""
                    if (province.areaName == city.areaName) {
                        pcdTv.text = "${province.areaName}${county?.areaName ?: ""}"
                    }else{
                        pcdTv.text = "${province.areaName}${city.areaName ?: ""}${county?.areaName ?: ""}"
                    }
                    // Street, address and coordinates belong to the previous region, so they are
                    // cleared along with the detail text.
                    address = ""
                    street = ""
                    latitude = null
                    longitude = null
                    addressEt.text = ""
                }



            }
        })
        // The current region is the picker's starting selection, with fallbacks for each level.
        task.execute(province ?: "北京",city ?: "北京",district ?: "东城")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 matches the request code sent by the map click listener; cancelled results change
        // nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data == null) return
            isForMap = true
            // Each value asserted with !! must be present in the returned poi, or this throws.
            val poi = data.getSerializableExtra("ads") as LocationMapActivity.AdsPoi
            province = poi.provinceName!!
            city = poi.cityName!!
            district = poi.adName!!
            street =  poi.snippet!!
            latitude =  poi.latitude
            longitude =  poi.longitude
            address =  poi.title!!
            if (province == city) {
                pcdTv.text = "$city$district"
            }else{
                pcdTv.text = "$province$city$district"
            }
            // Region names are stripped so stored parts don't repeat them; for example, province
            // 广东省, city 深圳市, district 南山区 and snippet 广东省深圳市南山区科技园 leave street as 科技园.
            street = street.replace(province,"").replace(city,"").replace(district,"")
            address = address.replace(province,"").replace(city,"").replace(district,"")
            // The displayed text uses the unstripped snippet and title.
            addressEt.text =  "${poi.snippet}${poi.title}"
        }
    }

    // The request takes its credentials from RespModule.loginUser, its region and location from
    // the fields, and its contact values from the views.
    private fun updateAddress() {
        val requester = RequesterUpdateAddress()
        requester.userId = RespModule.loginUser.userID
        requester.token = RespModule.loginUser.token
        requester.id = ads.id
        requester.linkName = linkNameTv.text.toString()
        requester.linkPhone = linkPhoneTv.text.toString()
        requester.province = province
        requester.city = city
        requester.district = district
        requester.street = street
        requester.address = address
        requester.longitude = longitude.toString()
        requester.latitude = latitude.toString()
        requester.houseNumber = mphEt.text.toString()
        // The loading dialog is dismissed at the start of the callback, whatever the result.
        showLoadingDialog()
        requester.async(this, object : IRequester {
            override fun callback(response: Any?) {
                dismissLoadingDialog()
                // A null response is shown as a service failure.
                if (response == null) {
                    toast(getString(R.string.service_failed))
                    return
                }
                if (response is RequesterUpdateAddress.Response) {
                    if (response.success) {
                        toast("更新成功")
                        // Reports success to the launching screen before closing.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        toast(response.msg)
                    }
                }
            }
        })
    }
}
