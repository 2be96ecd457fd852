/*
 * Base for centered dialogs that share one frame: setContentView puts the subclass layout inside
 * the dialog_base stub next to a title and a close button, and exposes the inflated layout through
 * dialogView. Window settings are applied in onCreate, which runs when the dialog is first shown.
 * setTitleText and setIsCanClose look up views in that frame, so they need setContentView to have
 * run first.
 */
package cn.dormevan.markdriver.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import cn.dormevan.markdriver.R
import kotlinx.android.extensions.LayoutContainer

open class BaseDialog(context: Context) : Dialog(context,R.style.MyDialog){
    var dialogView :DialogView ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAttribute()
    }

    /**
     * Every layout is placed into the stub inside dialog_base, so subclasses keep the title and
     * close button. dialogView stays null until this is called.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.dialog_base)
        val viewStub = findViewById<ViewStub>(R.id.dialogContentView)
        viewStub.layoutResource = layoutResID
        // Looks the stub up again by id; inflate replaces the stub with the layout and returns its
        // root, which DialogView wraps.
        dialogView = DialogView(findViewById<ViewStub>(R.id.dialogContentView).inflate())
        findViewById<ImageView>(R.id.closeBt).setOnClickListener {
            dismiss()
        }
    }

    fun setTitleText(title: String){
        findViewById<TextView>(R.id.titleTv).text = title
    }

    /***
     * 是否显示关闭按钮
     */
    fun setIsCanClose(b: Boolean){
        if (b){
            findViewById<ImageView>(R.id.closeBt).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.closeBt).visibility = View.GONE
        }
    }

    fun interface  CustomListener {
        fun click()
    }

    private fun initAttribute() {
        setCanceledOnTouchOutside(false)
        val win = this.window
        win.setGravity(Gravity.CENTER)
        val background = ColorDrawable(Color.parseColor("#00000000"))
        win.setBackgroundDrawable(background)
        val lp = win.attributes
        // Width is 78% of the screen width, e.g. 1080 px gives (1080 * 0.78).toInt() = 842 px.
        lp.width = (win.context.resources.displayMetrics.widthPixels * 0.78).toInt()
    }

    /**
     * Wraps the inflated content as a LayoutContainer, so subclasses can reach its child views
     * through Kotlin synthetic properties.
     */
    class DialogView : LayoutContainer {
        override val containerView: View

        constructor(view: View) {
            this.containerView = view
        }
    }
}
