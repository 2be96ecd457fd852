/*
 * Adds the address picked in the dialog opened by FromAdsClickListener to the activity's
 * fromAdsList, recomputes distance and refreshes fromRv.
 */
package cn.dormevan.markdriver.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.view.LocationDialog

class FromAdsCheckListener(val binder: FromAdsClickListener) : LocationDialog.OnLocationCheckListener {
    override fun adsChecked(ads: RequesterAddressList.List) {
        binder.activity.fromAdsList.add(ads)
        // At five entries the add button is hidden, so no more can be added from it;
        // FromAdsDeleteClickListener shows it again.
        if (binder.activity.fromAdsList.size == 5) {
            val fromFl = binder.activity.findViewById<FrameLayout>(R.id.addFromFL)
            fromFl.visibility = View.GONE
        }
        binder.activity.computeDistance()
        val fromRv = binder.activity.findViewById<RecyclerView>(R.id.fromRv)
        fromRv.adapter.notifyDataSetChanged()
    }
}
