/*
 * Adds the address picked in the dialog opened by ToAdsClickListener to toAdsList, recomputes
 * distance and refreshes toRv.
 */
package cn.dormevan.markdriver.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.view.LocationDialog

class ToAdsCheckListener(val binder: ToAdsClickListener) : LocationDialog.OnLocationCheckListener {
    override fun adsChecked(ads: RequesterAddressList.List) {
        binder.activity.toAdsList.add(ads)
        // Reaching five entries hides addToFL; ToAdsDeleteClickListener shows it again once fewer
        // than five remain.
        if (binder.activity.toAdsList.size == 5) {
            val fromFl = binder.activity.findViewById<FrameLayout>(R.id.addToFL)
            fromFl.visibility = View.GONE
        }
        binder.activity.computeDistance()
        val fromRv = binder.activity.findViewById<RecyclerView>(R.id.toRv)
        fromRv.adapter.notifyDataSetChanged()
    }
}
