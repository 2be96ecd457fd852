/*
 * Caps the list's height: the parent's height spec is discarded and replaced by AT_MOST 60% of the
 * screen height, e.g. 1152 px on a 1920 px screen, so a short list wraps its content and a long
 * one scrolls inside that cap.
 */
package cn.dormevan.markdriver.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

/**
 * 高度最多为屏幕高度的60%, like MHNestedScrollView.
 */
class MHRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(
                (context.resources.displayMetrics.heightPixels * 0.6).toInt(),
                View.MeasureSpec.AT_MOST))
    }
}
