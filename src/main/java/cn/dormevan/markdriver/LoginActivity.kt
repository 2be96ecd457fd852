/*
 * Implements the login screen: two login fragments (password and code) sit in a ViewPager with a
 * MagicIndicator tab strip, and a register button opens RegisterActivity. On creation it asks the
 * server for an app update and shows an update dialog when the server version is newer. While
 * RespModule.isFirstLogin is set, onStart starts an AMap location client, and onLocationChanged
 * stores the latest coordinates and address codes in fields. When loginSuccessed runs,
 * sendFirstRequest sends those fields with the user id, so a login before the first fix sends 0.0
 * and empty strings.
 */
package cn.dormevan.markdriver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.CacheUtil
import cn.quavobex.alib.util.UpdateUtil
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.GlideCircleTransform
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestFirstLogin
import cn.dormevan.markdriver.service.RequesterUpdateApp

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.cyriza.qingdaoproject.base.exitApp
import com.cyriza.qingdaoproject.base.isNewerVersion
import com.cyriza.qingdaoproject.base.setselector
import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * Registers itself as the AMap listener, so location fixes arrive in onLocationChanged on this
 * activity.
 */
class LoginActivity : BaseActivity(), AMapLocationListener {

    /**
     * Both stay 0.0 until the first successful fix, and sendFirstRequest reads whatever is
     * current.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null


    /**
     * Filled only by onLocationChanged, and empty until then.
     */
    var province: String = "" //省
    var city: String = "" //市
    var city_code: String = "" //城市代码
    var area_code: String = "" //区
    /**
     * Kept for the activity's lifetime and applied in initLocation with the SignIn purpose before
     * mLocationOption replaces it.
     */
    val option = AMapLocationClientOption()


    /**
     * Only errorCode 0 updates the fields, so a failed fix keeps the previous values. Each later
     * good fix overwrites all six fields together.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                latitude = amapLocation.latitude  //获取纬度

                longitude = amapLocation.longitude //获取经度

                province = amapLocation.province
                city = amapLocation.city
                city_code = amapLocation.cityCode
                area_code = amapLocation.adCode

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTranspBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Draws the bundled round icon through GlideCircleTransform into the login icon view.
        Glide.with(this).load(R.mipmap.ico_no_label_round).transform(GlideCircleTransform(this))
                .into(findViewById<ImageView>(R.id.loginIcon))

        hideToolBar()
        initTab()
        asyncUpdate()

        // Request code 1001 is matched in onActivityResult to close this screen after a successful
        // registration.
        findViewById<TextView>(R.id.registerBt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivityForResult(Intent(this@LoginActivity, RegisterActivity::class.java), 1001)
            }

        })
    }

    override fun onStart() {
        super.onStart()

        // onStart runs every time the screen becomes visible, so location restarts on each return
        // while the flag is still set. initLocation destroys the old client first.
        if (RespModule.isFirstLogin) {
            initLocation()
        }

    }

    override fun onDestroy() {
        // Releases the location client before the activity is torn down. The safe call covers the
        // case where location was never started.
        mLocationClient?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the register screen closes login. Cancelled registration or other
        // request codes leave it open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Order matters: index 0 is the password fragment and index 1 the code fragment, which
     * getPageTitle assumes.
     */
    private var fragments = ArrayList<Fragment>()
    /**
     * Called once from onCreate. A second call would append duplicate fragments to the list.
     */
    private fun initTab() {
        fragments.add(LoginByPwdFragment())
        fragments.add(LoginByCodeFragment())
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return fragments.get(i)
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(i: Int): CharSequence? {
                // Any index other than 0 gets the code-login title.
                return if (i == 0) "账号密码登录" else "验证码登录"
            }

        }
        var indicator = findViewById<MagicIndicator>(R.id.loginTab)
        val navigator = CommonNavigator(this)
        navigator.setAdjustMode(false)
        navigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(this@LoginActivity)
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                // Width and height are given in dp and converted to pixels. For example, at
                // density 3.0 the line is 54 px wide and 6 px high.
                linePagerIndicator.setLineWidth(18 * navigator.resources.displayMetrics.density)
                linePagerIndicator.setLineHeight(2 * navigator.resources.displayMetrics.density)
                linePagerIndicator.setRoundRadius(10f)
                linePagerIndicator.setColors(navigator.resources.getColor(R.color.colorPrimary))
                return linePagerIndicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = CommonPagerTitleView(this@LoginActivity)
                simplePagerTitleView.setContentView(R.layout.tab_item)
                var tabTitle: TextView = simplePagerTitleView.findViewById(R.id.tabTitle)

                tabTitle.setselector(Color.parseColor("#f5f5f5"), Color.parseColor("#5b89ff"))
                // Tab text comes from the pager adapter's getPageTitle, so tabs and pages share
                // one title source.
                val pagerAdapter = findViewById<ViewPager>(R.id.viewPager).adapter
                tabTitle.setText(pagerAdapter?.getPageTitle(index))
                simplePagerTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onDeselected(index: Int, totalCount: Int) {

                    }

                    override fun onSelected(index: Int, totalCount: Int) {

                    }

                    // Selection is toggled on leave/enter progress rather than in onSelected, so
                    // the title state flips while a swipe is under way.
                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        tabTitle.setSelected(false)
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        tabTitle.setSelected(true)
                    }

                })
                // Tapping a tab moves the pager. ViewPagerHelper then moves the indicator back in
                // step.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index)
                }
                return simplePagerTitleView
            }

        })
        indicator.setNavigator(navigator)
        // Binds pager scroll events to the indicator. It runs after both the adapter and the
        // navigator are set, since the navigator reads the page count and titles from them.
        ViewPagerHelper.bind(findViewById(R.id.loginTab), findViewById(R.id.viewPager))

    }

    /**
     * A null reply means the call failed and shows service_failed. A successful reply with data
     * goes to the version check, and any other reply shows the server message.
     */
    private fun asyncUpdate() {
        val request = RequesterUpdateApp()
        request.appType = "1"
        request.systemType = "1"
        request.async(this, object : IRequester {
            override fun callback(obj: Any?) {
                if (obj == null) {
                    this@LoginActivity.toast(getString(R.string.service_failed))
                } else if (obj is RequesterUpdateApp.Response) {
                    if (obj.success && obj.data != null) {
                        // The update dialog appears only when the server version is newer than the
                        // installed one.
                        if (this@LoginActivity.checkVersion(obj.data.version)) {
                            val updataInfo = UpdateUtil(this@LoginActivity)
                            // The update download starts only from the permission callback for
                            // external storage writes.
                            this@LoginActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, object : BaseActivity.ICheckSelfPermission {
                                override fun onRequestPermissionsResult(permission: String) {
                                    // isImportant equal to "1" is passed as the boolean flag. If
                                    // the update flow exits, onExit finishes this activity.
                                    updataInfo.startUpdateInfo(obj.data.downUrl, " v" + obj.data.version, obj.data.summary, obj.data.isImportant == "1", object : UpdateUtil.IUpdateUtil {
                                        override fun onExit() {
                                            this@LoginActivity.finish()
                                        }

                                        override fun oncancel() {
                                        }

                                        override fun updateListener() {
                                        }
                                    })
                                }
                            })
                        }
                    } else {
                        this@LoginActivity.toast(obj.msg)
                    }
                }
            }
        })
    }

    fun checkVersion(sv: String): Boolean {
        // Versions are compared part by part as numbers, so this returns true only when the
        // installed versionName is older than the server's version; for example, "1.9" against
        // "1.10" gives true.
        return isNewerVersion(this.packageManager.getPackageInfo(packageName, 0).versionName, sv)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed by the double-press exit, so the default handling does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The first-login report is sent at most once per process while the flag is set. The flag is
     * cleared right away whatever the request's outcome, so a failed report is not retried by
     * later calls.
     */
    fun loginSuccessed() {
        if (RespModule.isFirstLogin) {
            sendFirstRequest()
        }
        RespModule.isFirstLogin = false
    }

    /**
     * Any previous client is destroyed before a new one is made, so repeated onStart calls leave
     * only one client attached to this listener.
     */
    private fun initLocation() {
        //初始化AMapLocationClient，并绑定监听
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient!!.setLocationListener(this)
        mLocationOption = AMapLocationClientOption()

        // The client is first started with the SignIn-purpose option. Lines below then set
        // mLocationOption, with high accuracy and latest single fix, and start it again, so that
        // option is the one in effect afterwards.
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        if (null != mLocationClient) {
            mLocationClient!!.setLocationOption(option)
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationOption!!.setOnceLocationLatest(true)
        mLocationClient!!.setLocationOption(mLocationOption)
        mLocationClient!!.startLocation()

    }

    /**
     * Sends the user id with the location fields as they stand at call time. Nothing here waits
     * for a fix.
     */
    private fun sendFirstRequest() {
        val request = RequestFirstLogin()
        request.userId = RespModule.loginUser.userID
        request.longitude = longitude
        request.latitude = latitude

        request.province = province
        request.city = city
        request.city_code = city_code
        request.area_code = area_code
        request.async(object : IRequester {
            override fun callback(obj: Any?) {
                if (obj == null) {
                    // The string comes from CacheUtil.context, and the toast is skipped when that
                    // context is null.
                    if (CacheUtil.context != null) {
                        this@LoginActivity.toast(CacheUtil.context!!.getString(R.string.service_failed))
                    }
                } else if (obj is RequestFirstLogin.Response) {
                    // Any parsed reply, success or failure, stops and destroys the location client
                    // because the location has been reported. A null reply leaves the client
                    // running.
                    mLocationClient?.stopLocation()
                    mLocationClient?.onDestroy()
                    if (!obj.success) {
                        this@LoginActivity.toast(obj.msg)
                    }
                }
            }
        })
    }

}
