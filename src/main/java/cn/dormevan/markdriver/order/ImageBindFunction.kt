/*
 * Binds one image cell of a CommenAdapter<String>. It loads the activity's hdList entry at that
 * position into the cell's imgIv with Glide, and it makes the whole cell open that list in the
 * big-image viewer.
 */
package cn.dormevan.markdriver.order

import android.widget.ImageView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.ViewHolder
import com.bumptech.glide.Glide

class ImageBindFunction(val activity: SocialOrderDetailActivity) : (CommenAdapter<String>, ViewHolder?, Int) -> Unit {
    override fun invoke(adapter: CommenAdapter<String>, holder: ViewHolder?, position: Int) {
        holder?.containerView?.apply {
            // A new listener is set on each bind, so a recycled cell always opens its current
            // position.
            setOnClickListener(ImageClickListener(this@ImageBindFunction, position))
        }
        // The image comes from activity.hdList rather than the adapter's own data, so the two
        // lists must share the same positions.
        Glide.with(activity).load(activity.hdList[position])
                .error(R.mipmap.bg_img).placeholder(R.mipmap.bg_img)
                .into(holder?.containerView?.findViewById<ImageView>(R.id.imgIv))
    }
}
