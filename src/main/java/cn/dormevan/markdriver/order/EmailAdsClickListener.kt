/*
 * On click, shows a LocationDialog whose chosen address goes to EmailAdsCheckListener, then sets
 * the dialog's title.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.view.LocationDialog

class EmailAdsClickListener(val activity: ReleaseSpecialOrderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = LocationDialog(activity)
        dialog.setListener(EmailAdsCheckListener(this))
        dialog.show()
        dialog.setTitleText("选择回单邮寄地址")
    }
}
