/*
 * Lets the user choose personal or company authentication, opens the matching screen and closes
 * itself right after.
 */
package cn.dormevan.markdriver.mine.auth

import android.content.Intent
import android.os.Bundle

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import kotlinx.android.synthetic.main.activity_authentication.*

class AuthenticationActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        setTitleText("请选择认证角色")


        // Request codes 101 and 102 mark the chosen role, but onActivityResult does not tell them
        // apart.
        personalCV.setOnClickListener {
            startActivityForResult(Intent(this, PAuthActivity::class.java), 101)
            finish()
        }

        companyCV.setOnClickListener {
            startActivityForResult(Intent(this, CAuthActivity::class.java), 102)
            finish()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result closes this screen; other results leave it open.
        if (resultCode == RESULT_OK) {
            finish()
        }
    }

}
