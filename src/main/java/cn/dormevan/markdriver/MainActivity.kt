/*
 * Hosts the app's four main pages in a ViewPager with a bottom TabLayout, and on start fetches the
 * current user and checks for an app update. onCreate fills the fragments list, which the pager
 * adapter, the tab views and the page-change listener all index by the same position. The user
 * request writes into the shared RespModule.loginUser, whose status and flag the listener reads to
 * gate page 1 behind identity authentication. The update request compares versions with
 * checkVersion and, after a storage permission check, hands the download details to UpdateUtil.
 */
package cn.dormevan.markdriver

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.UpdateUtil
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.home.HomeFragment
import cn.dormevan.markdriver.mine.MineFragment
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import cn.dormevan.markdriver.mine.auth.CAuthActivity
import cn.dormevan.markdriver.mine.auth.PAuthActivity
import cn.dormevan.markdriver.msg.MsgFragment
import cn.dormevan.markdriver.order.OrderFragment
import cn.dormevan.markdriver.service.RequesterGetUser
import cn.dormevan.markdriver.service.RequesterUpdateApp

import com.cyriza.qingdaoproject.base.createStateListDrawable
import com.cyriza.qingdaoproject.base.exitApp
import com.cyriza.qingdaoproject.base.isNewerVersion
import com.cyriza.qingdaoproject.base.selector
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Position in this list is the page index everywhere: 0 home, 1 orders, 2 messages, 3 personal
    // center, matching getPageTitle, the icon switch and the checks in onPageSelected.
    var fragments = ArrayList<BaseFragment>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        setTranspBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        hideToolBar()
        // The fragments are added before initTab because the adapter's getCount, and so the number
        // of tabs built there, comes from this list's size.
        fragments.add(HomeFragment())
        fragments.add(OrderFragment())
        fragments.add(MsgFragment())
        fragments.add(MineFragment())
        initTab()
        asyncUser()
        asyncUpdate()
    }

    private fun initTab() {
        // getItem returns the prebuilt instances from fragments rather than creating new ones,
        // while titles are fixed per position, so the list order and the titles must stay in step.
        var pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getCount(): Int {
                return fragments.size
            }
            override fun getItem(position: Int): Fragment? {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return when(position){
                    0-> "首页"
                    1-> "订单"
                    2-> "消息"
                    else -> {
                        "个人中心"
                    }
                }
            }
        }
        viewPager.adapter = pagerAdapter
        // With four pages, a limit of 3 on each side keeps every fragment alive, so switching tabs
        // does not destroy and rebuild any of them.
        viewPager.offscreenPageLimit = 3
        // setupWithViewPager creates one tab per adapter page, so the loop below runs getTabCount
        // times, four here.
        tabLayout.setupWithViewPager(viewPager)
        //创建底部tab
        for (i in 0 until tabLayout.getTabCount()) {
            // Each tab gets a custom view with an icon and a title; the icon is a two-state
            // drawable built from a pair of mipmaps for that index, and the title comes from the
            // adapter so it matches the page.
            var view = createTab()
            var icon = view.findViewById<ImageView>(R.id.tabIcon)
            var title = view.findViewById<TextView>(R.id.tabTitle)
            title.selector(resources.getColor(R.color.normal_color),resources.getColor(R.color.colorPrimary))
            when(i){
                0-> icon.setImageDrawable(createStateListDrawable(
                    R.mipmap.ico_shouye1,
                    R.mipmap.ico_shouye2
                ))
                1-> icon.setImageDrawable(createStateListDrawable(
                    R.mipmap.ico_dingdan1,
                    R.mipmap.ico_dingdan2
                ))
                2-> icon.setImageDrawable(createStateListDrawable(
                    R.mipmap.ico_faxian1,
                    R.mipmap.ico_faxian2
                ))
                3-> icon.setImageDrawable(createStateListDrawable(
                    R.mipmap.ico_wode1,
                    R.mipmap.ico_wode2
                ))
            }
            title.text = pagerAdapter.getPageTitle(i)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.selector(getColor(R.color.normal_color),getColor(R.color.normal_color))
            } else {
                title.selector(resources.getColor(R.color.normal_color),resources.getColor(R.color.normal_color))
            }
            tabLayout.getTabAt(i)?.customView = view
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // systemUiVisibility is replaced as a whole, not merged, so the else branch clears
                // LIGHT_STATUS_BAR: pages 1 and 2 get dark status bar icons, pages 0 and 3 light
                // ones.
                if(position == 1 || position == 2) {
                    val decorView = window.decorView
                    //状态栏使用深色图标
                    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                } else {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                }
                // Only the orders page checks authentication, using loginUser.status as filled by
                // asyncUser: "0" or "" offers AuthenticationActivity, "1" only says review is
                // pending, "2" offers re-authentication, and any other value shows nothing. The
                // page switches either way.
                if(position == 1){
                    when(RespModule.loginUser.status){
                        "0", "" ->{
                            showRemindDialog("认证提示",
                                "该功能需要先完成身份认证,是否前往认证?",null,object : BaseDialog.CustomListener {
                                    override fun click() {
                                        startActivity(Intent(this@MainActivity,AuthenticationActivity::class.java))
                                    }
                                })
                        }
                        "1" ->{
                            showRemindDialog("认证提示",
                                "抱歉!您的身份尚在认证中,请耐心等候身份认证完成!",null,null)
                        }
                        "2" ->{
                            showRemindDialog("认证提示",
                                "抱歉!您的身份认证失败,暂不能使用该功能!是否前往重新认证?",null,object : BaseDialog.CustomListener {
                                override fun click() {
                                    // A failed user with flag "1" goes to PAuthActivity; any other
                                    // flag, including the "" stored when certificate_type was
                                    // null, goes to CAuthActivity.
                                    if (RespModule.loginUser.flag == "1") {
                                        startActivity(Intent(this@MainActivity,PAuthActivity::class.java))
                                    } else {
                                        startActivity(Intent(this@MainActivity,CAuthActivity::class.java))
                                    }
                                }
                            })
                        }
                    }
                }
                // Runs after any dialog, so every selection, including page 1 for an
                // unauthenticated user, reloads the selected fragment's data.
                fragments[position].refreshData()
            }
        })
    }

    // Reloads only the page currently shown; the null check guards the synthetic viewPager lookup,
    // which is null if the layout is not set.
    public fun refreshData(){
        if(viewPager!=null)
            fragments[viewPager.currentItem].refreshData()
    }
    public override fun onKeyDown(keyCode:Int, event: KeyEvent):Boolean{
        // Back is consumed by the double-press exit, so the default handling does not close the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitApp()
            return true
        }
        return super.onKeyDown(keyCode,event)
    }

    private fun createTab() : View{
        return LayoutInflater.from(this).inflate(R.layout.layout_home_tab,null)
    }

    // Loads the profile with the token and userID already in RespModule.loginUser and copies the
    // result back into that same object. Nullable fields default to "", so a missing
    // certificate_type becomes flag "". A null result toasts service_failed; an unsuccessful
    // response changes nothing and shows nothing. Until this finishes, onPageSelected reads
    // whatever status loginUser already held.
    private fun asyncUser(){
        val req = RequesterGetUser()
        req.token = RespModule.loginUser.token
        req.id = RespModule.loginUser.userID
        req.async(this,object:IRequester{
            override fun callback(showdata: Any?) {
                if(showdata == null){
                    toast(getString(R.string.service_failed))
                    return
                }
                if(showdata is RequesterGetUser.Response){
                    if(showdata.success){
                        RespModule.loginUser.accountID = showdata.data.userAccountId?:""
                        // True only when sign_count is exactly "1".
                        RespModule.loginUser.hasUpdateSign = showdata.data.sign_count == "1"
                        RespModule.loginUser.icon = showdata.data.photo_path?:""
                        RespModule.loginUser.flag = showdata.data.certificate_type?:""
                        RespModule.loginUser.hasPayPwd = showdata.data.isSetAccountPassword
                        RespModule.loginUser.status = showdata.data.identification_state
                        RespModule.loginUser.phone = showdata.data.mobilephone
                        RespModule.loginUser.userName = showdata.data.realname
                        RespModule.loginUser.iDCard = showdata.data.certificate_no?:""
                    }
                }
            }
        })
    }

    // A null result toasts service_failed; a response that is unsuccessful, or successful with
    // null data, toasts its msg. Only a successful one whose version is newer than the installed
    // one reaches the permission check, and the prompt starts from that callback with the download
    // URL, the version prefixed with "v", the summary, and isImportant == "1".
    private fun asyncUpdate(){
        //获取更新信息
        val req = RequesterUpdateApp()
        req.appType = "1"
        req.systemType = "1"
        req.async(this,object : IRequester{
            override fun callback(showdata: Any?) {
                if(showdata == null){
                    toast(getString(R.string.service_failed))
                    return
                }
                if(showdata is RequesterUpdateApp.Response){
                    if(showdata.success && showdata.data!=null){
                        if(checkVersion(showdata.data.version)) {
                            var util = UpdateUtil(this@MainActivity)
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,object: BaseActivity.ICheckSelfPermission{
                                override fun onRequestPermissionsResult(permission:String) {
                                    util.startUpdateInfo(
                                        showdata.data.downUrl,
                                        "v" + showdata.data.version,
                                        showdata.data.summary,
                                        showdata.data.isImportant == "1",
                                        object : UpdateUtil.IUpdateUtil {
                                            override fun updateListener() {}
                                            // Closes this activity, which hosts all the main
                                            // pages.
                                            override fun onExit() {
                                                finish()
                                            }
                                            override fun oncancel() {}
                                        })
                                }
                            })
                        }
                    }else{
                        toast(showdata.msg)
                    }
                }
            }
        })
    }

    // Returns true only when the installed versionName is older than the server version, compared
    // part by part as numbers. For example, "1.9.0" against "1.10.0" gives true, while an equal
    // version gives false.
    internal fun checkVersion(sv: String):Boolean {
        // The installed versionName is passed first and the server version second.
        return isNewerVersion(packageManager.getPackageInfo(packageName,0).versionName, sv)
    }


}
