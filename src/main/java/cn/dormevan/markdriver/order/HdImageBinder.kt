/*
 * Binds one image row for a CommenAdapter<String>. invoke runs for each position and reads the URL
 * from the activity's hdList, so that list has to line up with the adapter's data.
 */
package cn.dormevan.markdriver.order

import android.widget.ImageView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.ViewHolder
import com.cyriza.qingdaoproject.base.startBigImage
import com.bumptech.glide.Glide

class HdImageBinder : Function3<CommenAdapter<String>, ViewHolder?, Int, Unit> {

    private var activity:SpecialOrderDetailActivity;
    constructor(activity:SpecialOrderDetailActivity) {
        this.activity = activity;
    }

    override fun invoke(adapter: CommenAdapter<String>, holder: ViewHolder?, position: Int) {
        // The whole list and the tapped index are passed to startBigImage. If the holder is null,
        // no listener is set.
        holder?.containerView?.setOnClickListener { startBigImage(activity, activity.hdList, position) }
        Glide.with(activity).load(activity.hdList[position]).error(R.mipmap.bg_img)
                .placeholder(R.mipmap.bg_img)
                .into(holder?.containerView?.findViewById<ImageView>(R.id.imgIv))
    }
}
