/*
 * Runs process-wide setup once per launch: publishes the Application through instance, then sets
 * up logging, crash handling, JPush, JShare and the WeChat API, with debug modes following
 * BuildConfig.logEnable.
 */
package cn.dormevan.markdriver.base

import android.app.Application
import cn.quavobex.alib.crash.CustomActivityOnCrash
import cn.quavobex.alib.util.CacheUtil
import cn.quavobex.alib.util.Lg
import cn.jiguang.share.android.api.JShareInterface
import cn.jpush.android.api.JPushInterface
import cn.dormevan.markdriver.BuildConfig
import cn.dormevan.markdriver.Constants
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class App: Application(){

    companion object {

        lateinit var instance:App
            private set
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned first so later code, including the Preference delegate, can read App.instance;
        // reading it before this line runs throws.
        instance = this
        CacheUtil.context = instance
        Lg.DEBUG = BuildConfig.logEnable
        CustomActivityOnCrash.install(this)

        JPushInterface.setDebugMode(BuildConfig.logEnable)
        JPushInterface.init(this)
        JShareInterface.setDebugMode(BuildConfig.logEnable)
        JShareInterface.init(this)

        WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).registerApp(Constants.WX_APP_ID)
    }
}
