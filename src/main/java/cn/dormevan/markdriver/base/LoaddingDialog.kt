/*
 * Loading dialog that cannot be cancelled and uses its own layout; display switches it between
 * shown and hidden.
 */
package cn.dormevan.markdriver.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import cn.dormevan.markdriver.R

class LoaddingDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loadding)
        setCancelable(false)
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
    }

    fun display() {
        // Works as a toggle: two display calls show the dialog and then hide it, so callers must
        // track whether it is visible.
        if (this.isShowing) {
            dismiss()

        } else {
            show()
        }
    }

}
