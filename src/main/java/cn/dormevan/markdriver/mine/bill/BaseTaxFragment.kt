/*
 * Holds the shared state and helpers for the bill form fragments: the bill ids from the fragment
 * arguments, plus a chosen region, street, detailed address and coordinates that subclasses read.
 * onViewCreated loads the ids. onAddressPicker opens a province, city and county picker that
 * starts from the current region. When a different region is picked, it rewrites the region fields
 * and clears everything below region level. judgeEmpty and filterCHN are input helpers for the
 * subclass forms.
 */
package cn.dormevan.markdriver.mine.bill

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.mine.location.AddressPickTask
import com.cyriza.qingdaoproject.base.filterCHNText
import com.cyriza.qingdaoproject.base.toast

open abstract class BaseTaxFragment : BaseFragment() {
    protected var billIds = ""
    protected var province: String? = null
    protected var city: String? = null
    protected var district: String? = null
    protected var street: String? = null
    protected var address: String? = null
    protected var longitude: String? = null
    protected var latitude: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        billIds = arguments?.getString(BaseActivity.ARG_ORDER_IDS).toString()
    }

    protected fun onAddressPicker(addressEt: EditText, detailEt: EditText) {
        val task = AddressPickTask(activity as BaseActivity)
        task.setHideProvince(false)
        task.setHideCounty(false)
        task.setCallback(object : AddressPickTask.Callback {
            @SuppressLint("SetTextI18n")
            override fun onAddressPicked(province: Province?, city: City?, county: County?) {
                // Picking the same region again returns here, so the detail text and coordinates
                // the user already entered are kept.
                if (this@BaseTaxFragment.province == province?.areaName &&
                        this@BaseTaxFragment.city == city?.areaName &&
                        this@BaseTaxFragment.district == county?.areaName) {
                    return
                }
                this@BaseTaxFragment.province = province?.areaName
                this@BaseTaxFragment.city = city?.areaName
                // With no county, district becomes an empty string, while province and city may
                // stay null.
                this@BaseTaxFragment.district = county?.areaName ?: ""
                // When province and city share a name, the city is left out so the name is not
                // repeated. For example, 北京 / 北京 / 东城 shows as "北京东城", not "北京北京东城".
                if (province?.areaName == city?.areaName) {
                    addressEt.setText("${province?.areaName}${county?.areaName ?: ""}")
                } else {
                    addressEt.setText("${province?.areaName}${city?.areaName ?: ""}${county?.areaName ?: ""}")
                }
                // Street, address and coordinates belonged to the previous region, so they are
                // cleared and the detail field is emptied.
                this@BaseTaxFragment.address = ""
                this@BaseTaxFragment.street = ""
                this@BaseTaxFragment.latitude = null
                this@BaseTaxFragment.longitude = null
                detailEt.setText("")
            }

            override fun onAddressInitFailed() {
                toast(this@BaseTaxFragment, "数据初始化失败")
            }

        })
        // The picker starts at the stored region. Each level falls back on its own to 北京, 北京 or 东城
        // when it has not been chosen yet.
        task.execute(this.province ?: "北京", this.city ?: "北京", this.district ?: "东城")
    }

    /**
     * Stops at the first empty field and toasts that field's hint, so only one message shows and
     * later fields are not checked. With no arguments it returns true.
     */
    protected fun judgeEmpty(vararg vs: EditText): Boolean {
        vs.forEach {
            if (it.text.isEmpty()) {
                toast(this, it.hint)
                return false
            }
        }
        return true
    }

    protected fun filterCHN(vararg et: EditText) {
        et.forEach {
            it.filterCHNText(50)
        }
    }

    override fun refreshData() {

    }
}
