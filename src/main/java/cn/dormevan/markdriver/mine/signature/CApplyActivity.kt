/*
 * Collects two seal texts for a company electronic seal, limited to 8 and 15 characters through
 * filterCHNText, and submits them with the logged-in user's identity. On success it marks the user
 * as having updated the seal and returns RESULT_OK. SignatureActivity starts this screen for a
 * result and reloads the company seal when it receives that result.
 */
package cn.dormevan.markdriver.mine.signature

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterCUSeal
import com.cyriza.qingdaoproject.base.filterCHNText
import com.cyriza.qingdaoproject.base.toast

class CApplyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_apply)
        setTitleText("电子签章(公司)")
        filterCHNText(findViewById<EditText>(R.id.hEt), 8)
        filterCHNText(findViewById<EditText>(R.id.dEt), 15)

        findViewById<Button>(R.id.applyBt).setOnClickListener {
            // Input is trimmed, so whitespace-only text counts as empty; the fields are checked in
            // order and the first empty one stops submission with its own toast.
            var h = findViewById<EditText>(R.id.hEt).text.toString().trim()
            if (h.isEmpty()) {
                toast(this, "请输入横向文")
                return@setOnClickListener
            }

            var q = findViewById<EditText>(R.id.dEt).text.toString().trim()
            if (q.isEmpty()) {
                toast(this, "请输入下弦文")
                return@setOnClickListener
            }

            asyncCSign(h, q)
        }
    }


    private fun asyncCSign(hText: String, qText: String) {
        val requesterCUSeal = RequesterCUSeal()
        requesterCUSeal.hText = hText
        requesterCUSeal.qText = qText
        // The organisation code is taken from the user's iDCard field, and the name from userName.
        requesterCUSeal.organCode = RespModule.getLoginUser().iDCard
        requesterCUSeal.name = RespModule.getLoginUser().userName
        requesterCUSeal.userId = RespModule.getLoginUser().userID
        requesterCUSeal.async(this, IRequester { t ->
            if (t == null) {
                toast(this, getString(R.string.service_failed))
            } else if (t is RequesterCUSeal.Response) {
                if (t.success) {
                    // The flag is set on the shared login user, and SignatureActivity reads it to
                    // keep the reapply button hidden.
                    RespModule.getLoginUser().hasUpdateSign = true
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    toast(this, t.msg)
                }
            }
        })
    }
}
