/*
 * Removes the row at the stored position from fromAdsList, re-shows the add button once fewer than
 * five remain, refreshes the list and recomputes distance.
 */
package cn.dormevan.markdriver.order

import android.view.View
import android.widget.FrameLayout

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.service.RequesterAddressList

class FromAdsDeleteClickListener(val binder: FromAdsBinder, val adapter: CommenAdapter<RequesterAddressList.List>, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        binder.activity.fromAdsList.removeAt(position)
        if (binder.activity.fromAdsList.size < 5) {
            val fromFl = binder.activity.findViewById<FrameLayout>(R.id.addFromFL)
            fromFl.visibility = View.VISIBLE
        }
        // Rebinding all rows also gives each remaining delete icon its shifted position.
        adapter.notifyDataSetChanged()
        binder.activity.computeDistance()
    }
}
