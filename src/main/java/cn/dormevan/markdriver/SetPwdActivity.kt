/*
 * Shows the forgot-password layout with its title; no listeners or other logic are attached.
 */
package cn.dormevan.markdriver

import android.os.Bundle

import cn.dormevan.markdriver.base.BaseActivity

class SetPwdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_next_pwd)
        setTitleText("忘记密码")
    }
}
