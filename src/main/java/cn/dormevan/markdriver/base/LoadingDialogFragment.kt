/*
 * Shows a dialog with no title bar, in the MyDialog style, whose whole content is the
 * dialog_loadding layout.
 */
package cn.dormevan.markdriver.base

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dormevan.markdriver.R

/**
 * The spinner BaseActivity.showLoadingDialog shows while a request runs.
 */
class LoadingDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_loadding, container, false)
}
