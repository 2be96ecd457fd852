/*
 * Shows the logged-in user's electronic seal image. A flag of "1" loads a personal seal; any other
 * flag loads a company seal. Company users who have not yet updated their seal also get a reapply
 * button that opens CApplyActivity. Seal images arrive as Base64 text and are decoded into
 * signBitmap, which is recycled whenever it is replaced and when the activity is destroyed.
 */
package cn.dormevan.markdriver.mine.signature

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterCSeal
import cn.dormevan.markdriver.service.RequesterPSeal
import com.cyriza.qingdaoproject.base.toast

class SignatureActivity : BaseActivity() {
    /**
     * Holds the bitmap currently shown in signIv; this activity alone creates and recycles it.
     */
    private var signBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        // Only the exact value "1" takes the personal branch; every other value, including an
        // empty one, is treated as a company user.
        if (RespModule.getLoginUser().flag == "1") {
            setTitleText("电子签章(个人)")
            findViewById<TextView>(R.id.reApplyBt).visibility = View.GONE
        } else {
            setTitleText("电子签章(公司)")
            if (RespModule.getLoginUser().hasUpdateSign) {
                findViewById<TextView>(R.id.reApplyBt).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.reApplyBt).visibility = View.VISIBLE
            }
        }

        // 291: request code of the company seal application
        findViewById<TextView>(R.id.reApplyBt).setOnClickListener {
            // The screen is started for a result so that a successful application can refresh the
            // seal here.
            startActivityForResult(Intent(this, CApplyActivity::class.java),
                    291)
        }

        asyncSign()
    }

    private fun asyncPSign() {
        val requesterPSeal = RequesterPSeal()
        requesterPSeal.idcard = RespModule.getLoginUser().iDCard
        requesterPSeal.realName = RespModule.getLoginUser().userName
        showLoadingDialog()
        requesterPSeal.async(this, IRequester { t ->
            dismissLoadingDialog()
            if (t == null) {
                toast(this, getString(R.string.service_failed))
            } else if (t is RequesterPSeal.Response) {
                // The image changes only when the call succeeds and data is non-null and
                // non-empty; otherwise the current image stays as it is.
                if (t.success && t.data != null) {
                    if (t.data.isNotEmpty()) {
                        // The old bitmap is recycled just before the view is given the new one.
                        signBitmap?.recycle()
                        signBitmap = base64ToBitmap(t.data)
                        findViewById<ImageView>(R.id.signIv).setImageBitmap(signBitmap)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (signBitmap != null) {
            // The bitmap's pixel memory is released when the screen is destroyed, and the
            // reference is cleared.
            signBitmap?.recycle()
            signBitmap = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the company application hides the button and reloads the company
        // seal.
        if (requestCode == 291 && resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.reApplyBt).visibility = View.GONE
            asyncCSign()
        }
    }

    private fun base64ToBitmap(base64Data: String): Bitmap {
        // The whole decoded byte array is handed to BitmapFactory as one image.
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }


    private fun asyncSign() {
        // This uses the same flag test as onCreate, so the title and the loaded seal type always
        // agree.
        if (RespModule.getLoginUser().flag == "1") {
            asyncPSign()
        } else {
            asyncCSign()
        }
    }

    private fun asyncCSign() {
        val requesterCSeal = RequesterCSeal()
        requesterCSeal.name = RespModule.getLoginUser().userName
        requesterCSeal.organCode = RespModule.getLoginUser().iDCard
        // The company request shows no loading dialog; a failed response toasts the server's msg.
        requesterCSeal.async(this, IRequester { t ->
            if (t == null) {
                toast(this, getString(R.string.service_failed))
            } else if (t is RequesterCSeal.Response) {
                if (t.success) {
                    // Null or empty data leaves the current image unchanged.
                    t.data?.let {
                        if (it.isNotEmpty()) {
                            signBitmap?.recycle()
                            signBitmap = base64ToBitmap(t.data)
                            findViewById<ImageView>(R.id.signIv).setImageBitmap(signBitmap)
                        }
                    }
                } else {
                    toast(this, t.msg)
                }
            }
        })
    }
}
