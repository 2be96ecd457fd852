/*
 * Builds a six-digit payment password entry from an inflated layout, where the pwdEt field takes
 * input and every change is mirrored into display cells inside pwdLL. After each edit, all six
 * cells are cleared and then refilled one character per cell, so a deletion blanks the trailing
 * cells. When the text reaches six characters, the listener's onPay receives it, after the soft
 * keyboard is closed if the context is a BaseActivity.
 */
package cn.dormevan.markdriver.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_payment_pwd.*

class PasswordView(context: Context) {


    // Wraps the inflated view so the synthetic pwdEt and pwdLL accessors resolve against it.
    class PwdMode(override val containerView: View?) : LayoutContainer

    var view: View? = null
    private var ct: Context? = null
    private var pm: PwdMode? = null

    private var listener: OnPaymentPwdCompleteListener? = null

    fun setListener(listener: OnPaymentPwdCompleteListener?) { this.listener = listener }


    init {
        ct = context
        // Inflated with no parent, so the caller must place view in its own layout.
        view = LayoutInflater.from(context).inflate(R.layout.layout_payment_pwd, null)

        pm = PwdMode(view)

        pm?.pwdEt?.let {
            it.addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {

                    // Digit cells sit at even child positions of pwdLL
                    for (index in 0..10 step 2) {
                        (pm?.pwdLL?.getChildAt(index) as TextView).text = ""
                    }


                    (0 until s?.length!!).forEach {
                        (pm?.pwdLL?.getChildAt(it*2) as TextView).text =s.toString()[it].toString()
                    }

                    // Closing the keyboard and calling onPay both happen only when a listener is
                    // set; for example, typing "123456" fills cells 0, 2, 4, 6, 8 and 10 and then
                    // calls onPay("123456").
                    if (s?.length==6){
                        listener?.let {
                            if (ct is BaseActivity)
                                (ct as BaseActivity).closeSoftInput(pm?.pwdEt!!)
                            it.onPay(s.toString())
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            // The cursor is hidden because the typed characters are shown in the cells.
            it.isCursorVisible = false
        }

    }


    interface OnPaymentPwdCompleteListener {
        fun onPay(pwd: String)
    }
}
