/*
 * Drives a password-reset screen with a new-password field and a confirmation field, each paired
 * with an eye icon. onCreate inflates the layout, sets the title and wires the listeners. The
 * reset button hands validation and the request to ResetPwdClickListener, which reads both fields
 * back through this activity. Each field's text watcher shows its icon only while the field holds
 * text, and tapping the icon flips that field between hidden and visible password input while
 * keeping the cursor in place.
 */
package cn.dormevan.markdriver.mine

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity

class ForgotPwdActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pwd)
        setTitleText(R.string.title_reset_login_pwd)
        initListener()
    }

    private fun initListener() {
        // The listener gets this activity so that it, and the callback it creates, can read the
        // fields, show toasts and finish the screen.
        findViewById<Button>(R.id.resetPwdBt).setOnClickListener(ResetPwdClickListener(this))

        findViewById<EditText>(R.id.pwdEt).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit: typing the first character shows the eye icon, and
                // deleting the last one hides it again with GONE so it takes no space.
                if (s!!.isNotEmpty()){
                    findViewById<ImageView>(R.id.show1Iv).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.show1Iv).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<EditText>(R.id.confirmPwdEt).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()){
                    findViewById<ImageView>(R.id.show2Iv).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.show2Iv).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<ImageView>(R.id.show1Iv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val curLocation = findViewById<EditText>(R.id.pwdEt).selectionStart
                // `or` binds tighter than `!=`, so this compares against the full hidden-password
                // flag pair. Any other type, including visible password, switches to hidden, and
                // only an exactly hidden field switches to visible.
                if (findViewById<EditText>(R.id.pwdEt).inputType != InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD){
                    findViewById<EditText>(R.id.pwdEt).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }else{
                    findViewById<EditText>(R.id.pwdEt).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                // Puts the cursor back at the position saved before the input type change.
                findViewById<EditText>(R.id.pwdEt).setSelection(curLocation)
            }
        })

        findViewById<ImageView>(R.id.show2Iv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val curLocation = findViewById<EditText>(R.id.confirmPwdEt).selectionStart
                // Same toggle as for the first field, applied to the confirmation field with its
                // own saved cursor.
                if (findViewById<EditText>(R.id.confirmPwdEt).inputType != InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD){
                    findViewById<EditText>(R.id.confirmPwdEt).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }else{
                    findViewById<EditText>(R.id.confirmPwdEt).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                findViewById<EditText>(R.id.confirmPwdEt).setSelection(curLocation)
            }
        })

    }
}
