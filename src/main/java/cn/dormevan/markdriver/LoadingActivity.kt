/*
 * Acts as the app's launch screen. It asks for any runtime permissions that are still missing,
 * then checks the network and, if it is up, fills the shared lists in RespModule through
 * background requests. On a first launch it shows a three-page image pager whose last page opens
 * LoginActivity. Otherwise it shows a single image for three seconds and then routes to
 * LoginActivity or MainActivity by login state. A permission denial brings up a blocking dialog,
 * and onDestroy cancels the pending timer.
 */
package cn.dormevan.markdriver

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.manage.PermissionManager
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase

import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_loadding.*

class LoadingActivity : BaseActivity(){
    // Set only on the timed path. onDestroy cancels it so that onFinish cannot start another
    // screen after this activity is gone.
    private var downTimer : CountDownTimer?=null
    // Passed to requestPermissions and compared in onRequestPermissionsResult, so results for
    // other request codes are ignored.
    private var PERMISSON_REQUESTCODE = 0
    //所需的全部权限
    private var needPermissions = arrayListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            ,Manifest.permission.READ_PHONE_STATE
    )

    private var isNeedCheck = true

    private fun checkPermissions(permissions: ArrayList<String>) {
        // Requests only the permissions findDeniedPermissions reports. When the list is empty, no
        // system prompt appears.
        findDeniedPermissions(permissions).run {
            if (isNotEmpty())
                ActivityCompat.requestPermissions(this@LoadingActivity, toTypedArray(), PERMISSON_REQUESTCODE)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any result that is not granted triggers the dialog. An empty grantResults array passes
        // verifyPermissions, so it shows nothing.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                isNeedCheck = false
                showMissingPermissionDialog()
            }
        }
    }

    /**
     * 显示提示信息
     */
    private fun showMissingPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("权限申请")
        builder.setMessage("本app需要定位权限,请授予定位权限!")

        // Cancel closes this screen. Because the dialog is not cancelable, back or an outside tap
        // cannot dismiss it without a choice.
        builder.setNegativeButton("取消") { _, _ -> finish() }
        builder.setPositiveButton("确认") {
            _, _ ->
            startAppSettings()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * 启动应用的设置
     */
    private fun startAppSettings() {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme with this app's package name opens this app's own details page in
        // system settings.
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private fun findDeniedPermissions(permissions: ArrayList<String>): List<String> {
        val needRequestPermissionList = ArrayList<String>()
        permissions.forEach {
            //如果有权限没有通过，需要申请
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                needRequestPermissionList.add(it)
            }
        }

        return needRequestPermissionList
    }


    /**
     * 确认所有的权限是否都已授权
     */
    private fun verifyPermissions(grantResults: IntArray): Boolean {
        // Returns false at the first result that is not granted. An empty array falls through to
        // true.
        grantResults.forEach {
            if (it != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, ahead of any layout being set.
        setTranspBar()
        super.onCreate(savedInstanceState)
        // The permission request is asynchronous, so the rest of onCreate runs without waiting for
        // the user's answer.
        checkPermissions(needPermissions)
        // With no available network, no layout is set; the screen shows a toast and closes.
        if(isNetWorkConnected(this)){
            setContentView(R.layout.activity_loadding)
            hideToolBar()
            asyncDataBase()
            // The flag is cleared on this path, so a later creation reads false and takes the
            // timed path unless RespModule sets it again.
            if(RespModule.isLoadFirst){

                viewPager.visibility=View.VISIBLE
                loadIv.visibility=View.GONE
                RespModule.isLoadFirst=false
                val views=ArrayList<ImageView>()
                val resIds= arrayListOf(R.mipmap.bg_load_1,R.mipmap.bg_load_2,R.mipmap.bg_load_3)
                // Inflates one page per entry in resIds. Only index 2, the last page, gets the
                // click that opens LoginActivity and closes this screen.
                for (i in 0..2){
                    val view=LayoutInflater.from(this).inflate(R.layout.view_loading,null) as ImageView
                    view.setImageResource(resIds[i])
                    if(i==2){
                        view.setOnClickListener { startActivity(Intent(this, LoginActivity::class.java));finish() }
                    }
                    views.add(view)
                }
                viewPager.adapter=object : PagerAdapter() {
                    override fun getCount(): Int {
                        return resIds.size
                    }

                    // instantiateItem returns the page view itself as its key, so a reference
                    // comparison identifies it.
                    override fun isViewFromObject(view: View, `object`: Any): Boolean {
                        return view==`object`
                    }

                    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                        // Removes the pre-inflated view. Pages are reused from views and never
                        // inflated again.
                        container.removeView(views[position])
                    }

                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        container.addView(views[position])
                        return views[position]
                    }
                }
                // With three pages and a limit of 3, every page stays attached, so swiping never
                // needs to destroy one.
                viewPager.offscreenPageLimit=3
            }else{
                viewPager.visibility=View.GONE
                loadIv.visibility=View.VISIBLE
                // Runs for 3000 ms with 1000 ms ticks. onTick is empty, so only onFinish acts.
                downTimer=object :CountDownTimer(3000,1000){
                    override fun onFinish() {
                        // An empty userID routes to login, anything else to the main screen.
                        // finish() then drops this screen from the back stack.
                        if(RespModule.loginUser.userID.isEmpty()){
                            startActivity(Intent(this@LoadingActivity,LoginActivity::class.java))
                        }else{
                            startActivity(Intent(this@LoadingActivity,MainActivity::class.java))
                        }
                        finish()

                    }

                    override fun onTick(millisUntilFinished: Long) {

                    }
                }
                downTimer?.start()
            }

        }else{
            toast(this,"您的网络不可用,请检查网络!")
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if(downTimer!=null){
            downTimer?.cancel()
            downTimer=null
        }
    }
    // Sends four independent async requests whose completion order is not fixed. Each one writes
    // into RespModule only on success, so a failure leaves the earlier value in place.
    private fun asyncDataBase() {
        RequesterDataBase().apply {
            token = "1"
            dic_code = RespModule.WQ_CODE
        }.async {
            if (it is RequesterDataBase.Response && it.success) {
                RespModule.wqList = it.data
            }
        }
        RequesterDataBase().apply {
            token = "1"
            dic_code = RespModule.ZX_CODE
        }.async {
            if (it is RequesterDataBase.Response && it.success) {
                RespModule.zxList = it.data
            }
        }
        RequesterDataBase().apply {
            token = "1"
            dic_code = RespModule.HW_CODE
        }.async {
            if (it is RequesterDataBase.Response && it.success) {
                RespModule.hwList = it.data
            }
        }
        RequesterCarList().async {
            if(it is RequesterCarList.Response){
                if(it.success){
                    if(it.data!=null){
                        // cx1List gets a copy of every entry, and cx2List only those whose
                        // freightCarType is "2". For example, types 1, 2, 2 give cx1List three
                        // entries and cx2List two.
                        RespModule.cx1List= arrayListOf<RequesterCarList.List>().apply { addAll(it.data) }
                        RespModule.cx2List= arrayListOf<RequesterCarList.List>().apply { addAll(it.data.filter { it.freightCarType=="2" }) }
                    }
                }
            }
        }
    }

    private fun initPermission(){
        PermissionManager.with(this)
                .addPermission(Manifest.permission.CALL_PHONE)
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermission(Manifest.permission.CAMERA)
                .initPermission()
    }

    // Returns false for a null context or when no active network exists. Otherwise it returns that
    // network's isAvailable.
    private fun isNetWorkConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable
            }
        }
        return false
    }
}
