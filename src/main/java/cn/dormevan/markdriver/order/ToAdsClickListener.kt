/*
 * On click, shows a LocationDialog that reports the chosen address to ToAdsCheckListener, setting
 * the title after show.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.view.LocationDialog

class ToAdsClickListener(val activity: ReleaseSpecialOrderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = LocationDialog(activity)
        dialog.setListener(ToAdsCheckListener(this))
        dialog.show()
        dialog.setTitleText("收货地")
    }
}
