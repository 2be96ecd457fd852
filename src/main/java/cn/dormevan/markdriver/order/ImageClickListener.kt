/*
 * Opens the activity's hdList in the big-image viewer, starting at the position captured when the
 * cell was bound.
 */
package cn.dormevan.markdriver.order

import android.view.View
import com.cyriza.qingdaoproject.base.startBigImage

class ImageClickListener(private val owner: ImageBindFunction, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.activity.apply {
            startBigImage(hdList, position)
        }
    }
}
