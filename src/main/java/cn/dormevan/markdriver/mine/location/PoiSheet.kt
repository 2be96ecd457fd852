/*
 * Bottom-sheet dialog that lists POI results as numbered rows of title and snippet and lets the
 * user pick one. setPoiList replaces the shared poiList and resets selectIndex. The adapter that
 * reads this list is created in onCreate, so setPoiList must run only after onCreate has set up
 * the RecyclerView. Tapping a row stores its position in selectIndex, redraws so only that row
 * shows the check mark, and passes the item to listener.
 */
package cn.dormevan.markdriver.mine.location

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter

import com.amap.api.services.core.PoiItem

import kotlinx.android.synthetic.main.layout_poi_sheet.*

class PoiSheet(context: Context) : BottomSheetDialog(context) {
    private val poiList = ArrayList<PoiItem>()
    // Position of the checked row; -1 means none, and it matches no row position in the binder.
    var selectIndex = -1
    private var behavior: BottomSheetBehavior<View>? = null
    var listener: OnPoiCheckListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_poi_sheet, null)
        setContentView(view)
        val window = window
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        val attr = window.attributes
        attr.width = window.context.resources.displayMetrics.widthPixels
        // The behavior is taken from the container the dialog puts the content view in, and show()
        // reads its state.
        behavior = BottomSheetBehavior.from(view.parent as View)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = CommenAdapter<PoiItem>(poiList, createView = { parent, viewType ->
            LayoutInflater.from(recyclerView.context).inflate(R.layout.item_poi, parent, false)

        }, binder = { holder, position ->
            // Only the selected row shows its check mark
            if (position == selectIndex) holder?.containerView?.findViewById<ImageView>(R.id.selectIv)?.visibility = View.VISIBLE else holder?.containerView?.findViewById<ImageView>(R.id.selectIv)?.visibility = View.GONE
            holder?.containerView?.findViewById<TextView>(R.id.indexTv)?.text = "${position + 1}"
            holder?.containerView?.findViewById<TextView>(R.id.contentTv)?.text = "${list[position].title}(${list[position].snippet})"
            holder?.containerView?.setOnClickListener {
                // Redrawing every row clears the old check mark before the listener receives the
                // new item.
                selectIndex = position
                notifyDataSetChanged()
                listener?.poiCheck(list[position])
            }
        })

    }


    fun setPoiList(list: ArrayList<PoiItem>) {
        poiList.clear()
        // Resetting here stops the old index from checking a row of the new list.
        selectIndex = -1
        poiList.addAll(list)
        recyclerView.adapter.notifyDataSetChanged()
    }

    override fun show() {
        // A sheet that was dragged away stays in STATE_HIDDEN, so without this reset the dialog
        // would reopen still hidden.
        if (behavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        super.show()
    }

    override fun hide() {
        super.hide()
    }

    interface OnPoiCheckListener {
        fun poiCheck(poiItem: PoiItem)
    }
}
