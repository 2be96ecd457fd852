/*
 * Removes the clicked row from toAdsList by the position captured at bind time, restores addToFL
 * when fewer than five remain, then refreshes rows and distance.
 */
package cn.dormevan.markdriver.order

import android.view.View
import android.widget.FrameLayout

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.service.RequesterAddressList

class ToAdsDeleteClickListener(val binder: ToAdsBinder, val adapter: CommenAdapter<RequesterAddressList.List>, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        binder.activity.toAdsList.removeAt(position)
        if (binder.activity.toAdsList.size < 5) {
            val fromFl = binder.activity.findViewById<FrameLayout>(R.id.addToFL)
            fromFl.visibility = View.VISIBLE
        }
        // The full refresh rebinds every row, so the remaining delete icons get their shifted
        // positions.
        adapter.notifyDataSetChanged()
        binder.activity.computeDistance()
    }
}
