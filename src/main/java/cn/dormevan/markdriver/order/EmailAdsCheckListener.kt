/*
 * Stores the address chosen in the dialog opened by EmailAdsClickListener as the activity's
 * emailAds and writes it into emailAdsTv as one joined string.
 */
package cn.dormevan.markdriver.order

import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.view.LocationDialog

class EmailAdsCheckListener(val binder: EmailAdsClickListener) : LocationDialog.OnLocationCheckListener {
    override fun adsChecked(ads: RequesterAddressList.List) {
        binder.activity.emailAds = ads
        // When province equals city, the province is left out so the same name is not shown twice.
        if (ads.province == ads.city) {
            binder.activity.findViewById<TextView>(R.id.emailAdsTv).text = ads.city + ads.district + ads.street + ads.address
        } else {
            binder.activity.findViewById<TextView>(R.id.emailAdsTv).text = ads.province + ads.city + ads.district + ads.street + ads.address
        }
    }
}
