/*
 * Fills one row of the to-address list in the same layout as FromAdsBinder, reusing its
 * fromIconTv, fromNameTv, fromPhoneTv and fromAddressTv ids, and wires the delete icon to
 * ToAdsDeleteClickListener with this binder, adapter and position.
 */
package cn.dormevan.markdriver.order

import android.widget.ImageView
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.ViewHolder
import cn.dormevan.markdriver.service.RequesterAddressList

class ToAdsBinder(val activity: ReleaseSpecialOrderActivity) : Function3<CommenAdapter<RequesterAddressList.List>, ViewHolder?, Int, Unit> {
    override fun invoke(adapter: CommenAdapter<RequesterAddressList.List>, holder: ViewHolder?, position: Int) {
        if (holder != null) {
            val model = adapter.list[position]
            val fromIconView = holder.containerView.findViewById<TextView>(R.id.fromIconTv)
            // A null or empty linkName gives empty icon text; otherwise its first character is
            // shown.
            fromIconView.text = if (model.linkName.isNullOrEmpty()) "" else model.linkName!!.subSequence(0, 1)
            holder.containerView.findViewById<TextView>(R.id.fromNameTv).text = model.linkName
            holder.containerView.findViewById<TextView>(R.id.fromPhoneTv).text = model.linkPhone
            if (model.province == model.city) {
                // Example: with province and city both X, X is shown once, then district, street
                // and address; a null houseNumber appends nothing.
                holder.containerView.findViewById<TextView>(R.id.fromAddressTv).text = model.city + model.district + model.street + model.address + (model.houseNumber ?: "")
            } else {
                holder.containerView.findViewById<TextView>(R.id.fromAddressTv).text = model.province + model.city + model.district + model.street + model.address + (model.houseNumber ?: "")
            }
            // The stored position is refreshed by the full rebind that follows each delete.
            holder.containerView.findViewById<ImageView>(R.id.deleteIv).setOnClickListener(
                ToAdsDeleteClickListener(
                    this,
                    adapter,
                    position
                )
            )
        }
    }
}
