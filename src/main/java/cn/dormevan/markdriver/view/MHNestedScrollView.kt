/*
 * A NestedScrollView that limits its own measured height to 60% of the screen height. It always
 * measures with an AT_MOST spec built from the display height and ignores the parent's height
 * spec. If that measure throws, it measures again with the parent's spec.
 */
package cn.dormevan.markdriver.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View

/**
 * 高度最多为屏幕高度的60%
 */
class MHNestedScrollView : NestedScrollView {

    /**
     * A null context throws at once because of the non-null assertion.
     */
    constructor(context: Context?) : super(context!!) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int)
            : super(context!!, attrs, defStyle) {
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        try {
            super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(
                    (context.resources.displayMetrics.heightPixels * 0.6).toInt(),
                    View.MeasureSpec.AT_MOST))
        } catch (e: Exception) {
            // On any exception the view falls back to the parent's height spec, so no height limit
            // applies.
            super.onMeasure(widthSpec, heightSpec)
        }

    }

}
