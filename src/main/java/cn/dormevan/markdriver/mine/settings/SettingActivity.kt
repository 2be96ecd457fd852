/*
 * Settings screen that shows the app version and current cache size and opens the login-password
 * reset, pay-password and about pages. Two actions change state, and each runs only after the user
 * confirms a dialog. Clearing the cache runs on a background thread and then re-reads the size.
 * Logout sends a server request; on success it clears the stored user, removes the push alias and
 * restarts at LoginActivity in a fresh task.
 */
package cn.dormevan.markdriver.mine.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import cn.quavobex.alib.network.IRequester
import cn.jpush.android.api.JPushInterface
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.LoginActivity
import cn.dormevan.markdriver.MarkItemActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.App
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.VerifyActivity
import cn.dormevan.markdriver.service.RequestLogout
import cn.dormevan.markdriver.utils.FileCacheUtils
import cn.dormevan.markdriver.utils.IntentUtils
import cn.dormevan.markdriver.utils.Utiles
import com.cyriza.qingdaoproject.base.toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        setTitleText(R.string.title_setting)
        // The right title button opens the dialer with the service number read from string
        // resources.
        setRightBtText("客服电话") {
            IntentUtils.openCallPan(this,resources?.getString(R.string.setvice_phone_num))
        }
        initData()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // The version name is prefixed with "v", so a version name of 1.2.0 displays as v1.2.0.
        findViewById<TextView>(R.id.versionTv).text = "v${Utiles.getAppVersionName(this)}"
        // The size is measured over cacheDir and is recomputed with the same call after a
        // successful clear.
        findViewById<TextView>(R.id.cacheSizeTv).text = FileCacheUtils.getCacheSize(cacheDir)
    }

    private fun initListener() {

        findViewById<TextView>(R.id.resetPwdTv).setOnClickListener {
            // The same VerifyActivity serves several flows, and TYPE_RESET_LOGIN_PWD passed under
            // ARG_VERIFY_TYPE selects the login-password reset.
            startActivity(Intent(this, VerifyActivity::class.java)
                    .putExtra(BaseActivity.ARG_VERIFY_TYPE, VerifyActivity.TYPE_RESET_LOGIN_PWD))
        }

        findViewById<TextView>(R.id.resetPayTv).setOnClickListener {
            startActivity(Intent(this, SetPayPwdActivity::class.java))
        }

        findViewById<Button>(R.id.exitBt).setOnClickListener {
            // logout() is reached only through the dialog's confirm listener, never directly from
            // the button.
            showRemindDialog("提示", "是否确认登出？", null, BaseDialog.CustomListener {
                logout()
            })
        }

        findViewById<TextView>(R.id.aboutTv).setOnClickListener {
            val intent = Intent(this, MarkItemActivity::class.java)
            intent.putExtra("title", "关于我们")
            // The page address comes from the about_us_url string resource, with a fixed title
            // passed alongside it.
            intent.putExtra("url", getString(R.string.about_us_url))
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.clearCacheRl).setOnClickListener {
            showRemindDialog("提示", "您是否确认清除缓存？", null, BaseDialog.CustomListener {
                // The loading dialog opens before the background work starts and is closed in the
                // success callback.
                showLoadingDialog()
                // The cleanup runs on an IO thread, so the screen and the loading dialog stay live;
                // observeOn brings the callbacks back to the main thread.
                Observable.create<Boolean> { emitter ->
                    FileCacheUtils.cleanCustomCache(cacheDir.path)
                    // A single true value is emitted and the stream completes, so the success
                    // block runs once; the value itself is not read.
                    emitter.onNext(true)
                    emitter.onComplete()
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dismissLoadingDialog()
                            findViewById<TextView>(R.id.cacheSizeTv).text = FileCacheUtils.getCacheSize(cacheDir)
                            toast(this@SettingActivity, "清除成功")
                        }, {
                            // On error, only the stack trace is printed.
                            it.printStackTrace()
                        })
            })
        }
    }

    /**
     * If the stored token is empty, nothing happens: no dialog, no request and no navigation.
     */
    fun logout() {
        if (RespModule.getLoginUser().token.isEmpty()){
            return
        }
        showLoadingDialog()
        // The request carries the current user's token, with userID sent as id and phone sent as
        // mobilephone.
        val logout = RequestLogout()
        logout.token = RespModule.getLoginUser().token
        logout.id  = RespModule.getLoginUser().userID
        logout.mobilephone = RespModule.getLoginUser().phone

        logout.async(this, IRequester { t ->
            dismissLoadingDialog()
            // A null result is treated as a service failure and shown with the service_failed
            // message.
            if (t == null) {
                toast(this@SettingActivity, getString(R.string.service_failed))
            }else if (t is RequestLogout.Response) {
                if (t.success){
                    // Local session state is cleared and the push alias set under
                    // Constants.JPUSH_SET_ALIAS is removed before switching screens.
                    RespModule.clearUser()
                    RespModule.isFirstLogin = true
                    JPushInterface.deleteAlias(App.instance, Constants.JPUSH_SET_ALIAS)
                    val intent = Intent(this,LoginActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK discards every activity in the task,
                    // including this one, so Back cannot return to settings after logout.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    // The server's msg is shown whether logout succeeds or fails.
                    toast(this@SettingActivity,t.msg)
                }else{
                    toast(this@SettingActivity,t.msg)
                }
            }
        })
    }
}
