/*
 * On click, shows a LocationDialog whose chosen address is handed to FromAdsCheckListener, setting
 * the title once shown.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.view.LocationDialog

class FromAdsClickListener(val activity: ReleaseSpecialOrderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = LocationDialog(activity)
        dialog.setListener(FromAdsCheckListener(this))
        dialog.show()
        dialog.setTitleText("装货地")
    }
}
