/*
 * Shows a list of strings as tappable tag TextViews that flow into rows. setAdapter stores the
 * Adapter and calls notifyChanged, which builds one TextView per label. onMeasure and onLayout
 * then walk the children with the same row-wrapping rule, so the measured height matches where the
 * tags are placed.
 */
package cn.dormevan.markdriver.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

/**
 * Tags laid out left to right, wrapping to a new row when the width runs out. A tap reports the
 * tag and its position; getSelectStr() joins the texts of the selected tags.
 */
class LaybelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ViewGroup(context, attrs, defStyle) {

    /**
     * Holds the labels; changeData replaces them in place, and the view shows the change only
     * after notifyChanged().
     */
    class Adapter(vararg labels: String) {
        internal val labels = arrayListOf(*labels)

        fun changeData(list: List<String>) {
            labels.clear()
            labels.addAll(list)
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(view: TextView, position: Int)
    }

    private var adapter: Adapter? = null
    private var listener: OnItemClickListener? = null
    /**
     * Spacing in pixels from 8dp, e.g. 16 at density 2.0; used between tags, between rows and as
     * tag padding.
     */
    private val gap = (8 * resources.displayMetrics.density).toInt()

    fun setAdapter(adapter: Adapter) {
        this.adapter = adapter
        notifyChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /** Rebuilds the tags from the adapter; every tag starts unselected. */
    fun notifyChanged() {
        removeAllViews()
        adapter?.labels?.forEachIndexed { position, label ->
            addView(TextView(context).apply {
                text = label
                setTextColor(Color.parseColor("#9A9A9A"))
                setPadding(gap, gap / 2, gap, gap / 2)
                // listener is read at tap time, so setting it after setAdapter still works.
                setOnClickListener { listener?.onItemClick(this, position) }
            })
        }
    }

    /** Texts of the selected tags joined with ",", e.g. "准时送达,沟通良好". */
    fun getSelectStr(): String =
            (0 until childCount).map { getChildAt(it) as TextView }.filter { it.isSelected }.joinToString(",") { it.text }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // x > 0 keeps a tag wider than the row on a row of its own instead of wrapping before
            // it. With maxWidth 300 and gap 16, tags of 120 and 150 share a row (136 + 150 = 286),
            // which leaves x at 302, so any next tag wraps.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Same walk and wrap rule as onMeasure, so each child lands where its row was counted.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
