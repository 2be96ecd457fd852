/*
 * Serves as a shared base for the app's screens. setContentView puts each screen's layout inside a
 * common frame with a toolbar, and the requester callbacks record in-flight network calls so
 * onDestroy can cancel them. Two broadcast receivers are registered in onCreate and unregistered
 * in onDestroy, so each activity must pass through both. The class also offers loading and remind
 * dialogs, keyboard hiding and event reporting. Permission checks are two-step:
 * checkSelfPermission stores a handler, which is invoked either at once or later from
 * onRequestPermissionsResult.
 */
package cn.dormevan.markdriver.base

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import cn.quavobex.alib.network.ABaseAndroidRequester
import cn.quavobex.alib.network.IRequesterManagerCallback
import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.pay.WxPayBroadCastReceiver
import cn.dormevan.markdriver.service.RequesterBrutePoint

import com.cyriza.qingdaoproject.base.toast

import java.io.File

import kotlinx.android.synthetic.main.activity_base.*
import kotlinx.android.synthetic.main.dialog_remind.*

open class BaseActivity : AppCompatActivity(), IRequesterManagerCallback {

    // Created in onCreate and dismissed in onDestroy; it is separate from the fragment-based
    // loading dialog that showLoadingDialog manages by tag.
    var dialog : LoaddingDialog ?= null

    // Holds the handler from the latest checkSelfPermission call, so a second call made before the
    // system answers replaces the first handler.
    private var checkSelfPermission : ICheckSelfPermission ?= null

    // Registered in onCreate and unregistered in onDestroy. The pairing must hold, because Android
    // throws IllegalArgumentException when unregistering a receiver that was never registered.
    private var tokenFailedBroadcastReceiver = TokenFailedBroadcastReceiver()

    private var wxPayBroadCastReceiver = WxPayBroadCastReceiver()

    // Requesters that have reported a start but not yet a finish. onDestroy cancels whatever is
    // still in the list.
    private var requestList = ArrayList<ABaseAndroidRequester>()

    companion object {
        var ARG_MSG_BEAN = "arg_msg_bean"
        var ARG_MSG_TYPE = "arg_msg_type"
        var ARG_ORDER_LIST = "arg_order_list"
        var ARG_ORDER_IDS = "arg_order_ids"
        var ARG_DRIVER_ID = "arg_driver_id"
        var ARG_VERIFY_TYPE = "arg_verify_type"
        var ARG_BILL_ORDER_ID = "arg_bill_order_id"
        var ARG_BILL_ORDER_BEAN = "arg_bill_order_bean"
        var LOADING_DIALOG_TAG = "loading_dialog_tag"
    }

    // Empty until asyncBruthPoint gets a successful response, then holds that response's data, or
    // an empty string if the data is null.
    var eventId = ""

    // Removes the finished requester from the tracking list and cancels it; a null requester is
    // ignored.
    override fun _networkFinished(requester: ABaseAndroidRequester?) {
        requester?.let {
            requestList.remove(requester)
            requester.cancel()
        }

    }

    // Records the requester so onDestroy can cancel it if the screen closes before it finishes.
    override fun _networkStart(requester: ABaseAndroidRequester?) {
        requester?.let {
            requestList.add(requester)
        }

    }

    // Outstanding requesters are cancelled before the list is cleared, so their callbacks are
    // stopped rather than just forgotten.
    override fun onDestroy() {
        requestList.forEach {
            it.cancel()
        }
        dialog?.dismiss()
        unregisterReceiver (tokenFailedBroadcastReceiver)
        unregisterReceiver(wxPayBroadCastReceiver)
        requestList.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = LoaddingDialog(this)
        registerReceiver(tokenFailedBroadcastReceiver, IntentFilter(TokenFailedBroadcastReceiver.TOKEN_FAILED_ACTION))
        registerReceiver(wxPayBroadCastReceiver, IntentFilter(WxPayBroadCastReceiver.WX_PAY_INTENT_FILTER))
        // Sets the cache context only when it is still unset, so a value set earlier is kept.
        if(CacheUtil.context == null){
            CacheUtil.context = App.instance
        }

    }

    // Always inflates the base frame first and then loads the caller's layout into the stub. A
    // ViewStub can inflate only once, so this overload should be called once per activity.
    override fun setContentView(layoutResID: Int) {

        super.setContentView(R.layout.activity_base)

        //返回
        backBt.setOnClickListener {
            onBackPressed()
        }

        activity_base_body_stub.layoutResource = layoutResID
        activity_base_body_stub.inflate()

    }


    // Shows a new loading fragment only when none is already attached under the tag, which avoids
    // stacking duplicates.
    fun showLoadingDialog() {

        var dialog = supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG)

        if (dialog == null) {
            val loadingDialog = LoadingDialogFragment()
            loadingDialog.show(supportFragmentManager, LOADING_DIALOG_TAG)
        }

    }


    // Uses dismissAllowingStateLoss so dismissal does not throw if the activity state has already
    // been saved.
    fun dismissLoadingDialog() {

        val dialog = supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG)
        if (dialog != null && dialog is DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }

    }

    // Resolves a theme attribute, following references, and returns the raw data of the resolved
    // value.
    private fun getThemeColor(colorID : Int):Int{
        val typeValue = TypedValue()
        theme.resolveAttribute(colorID,typeValue,true)
        return typeValue.data
    }

    fun displayToolbar(){

        appBar.visibility = View.VISIBLE

    }

    // Makes the right-hand text visible and attaches the given listener, which may be null.
    fun setRightBtText( t : String,onClickListener: View.OnClickListener?){

        rightTv.text = t
        rightTv.visibility = View.VISIBLE

        rightTv.setOnClickListener(onClickListener)
    }

    fun setRightBtIcon(res : Int, onClickListener: View.OnClickListener){

        rightIv.setImageResource(res)
        rightIv.visibility = View.VISIBLE

        rightIv.setOnClickListener(onClickListener)
    }

    fun setTitleText(str : String){
        titleView?.text = str
    }

    fun setTitleText(res : Int){
        titleView?.text = resources.getText(res)
    }

    //隐藏toolbar
    fun hideToolBar() {
        appBar?.visibility = View.GONE
    }



    // Recurses into each directory before deleting it, because File.delete fails on a non-empty
    // directory. For a plain file the recursive call does nothing, since listFiles returns null.
    // Failures are ignored, and root itself is never deleted.
    fun deleteAllFiles(root: File) {
        val files = root.listFiles()
        if (files != null)
            for (f in files) {
                if (f.isDirectory) { // 判断是否为文件夹

                    deleteAllFiles(f)
                    try {
                        f.delete()
                    } catch (e: Exception) {
                    }

                } else {
                    if (f.exists()) { // 判断是否存在

                        deleteAllFiles(f)
                        try {
                            f.delete()
                        } catch (e: Exception) {
                        }

                    }
                }
            }
    }

    //关闭系统键盘的方法
    fun closeSoftInput() {

        //键盘管理
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Without a focused view the keyboard is hidden from the window's own token.
        if (inputMethodManager.isActive) {
            val view = currentFocus
            if (view != null)
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            else
                inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }



    }

    // Hides the keyboard using the token of the view the caller passes in, rather than the focused
    // view.
    fun closeSoftInput(clickView : View) {

        //键盘管理
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isActive) {
            inputMethodManager.hideSoftInputFromWindow(clickView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }



    }

    // The same request code is used for whichever permission is requested.
    val WRITE_EXTERNAL_STORAGE_REQUEST_CODE =  1
    // If the permission is already granted, the handler is called synchronously. Otherwise it runs
    // later from onRequestPermissionsResult.
    fun checkSelfPermission(permission : String,resultHandler : ICheckSelfPermission ){

        this.checkSelfPermission = resultHandler

        if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,  arrayOf (permission),WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

        } else {
            checkSelfPermission?.onRequestPermissionsResult(permission)
        }

    }

    // The request code is not checked, and only the first result is read. On a denial the stored
    // handler is not called and only a toast is shown.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 请求被中断时结果数组为空
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){ // grant

            checkSelfPermission?.onRequestPermissionsResult(permissions[0])

        } else {
            toast("Permissions Denied")
        }

    }

    // Called only when the permission has been granted.
    interface ICheckSelfPermission{

        fun onRequestPermissionsResult(permission : String)
    }

    // Uses the default remind layout.
    fun showRemindDialog(title : String,content : String,cancelClick : BaseDialog.CustomListener?,confirmClick : BaseDialog.CustomListener?){
        showRemindDialog(R.layout.dialog_remind,title,content,cancelClick,confirmClick)
    }

    // Each button dismisses the dialog before calling its listener, so a null listener just closes
    // the dialog.
    fun showRemindDialog(layoutId : Int,title : String,content : String,cancel : BaseDialog.CustomListener?,confirm :BaseDialog.CustomListener?){
        val dialog = BaseDialog(this)
        dialog.setContentView(layoutId)
        dialog.show()
        dialog.setTitleText(title)
        (dialog.dialogView)?.remindTv?.text = content
        (dialog.dialogView)?.cancelTv?.setOnClickListener{
            dialog.dismiss()
            cancel?.click()
        }
        (dialog.dialogView)?.confirmTv?.setOnClickListener {
            dialog.dismiss()
            confirm?.click()
        }
    }

    /**
     * ableClose为true时展示取消按钮,false时不展示
     */
    fun showRemindDialog(title : String,content : String, cancelClick : BaseDialog.CustomListener?, confirmClick : BaseDialog.CustomListener?, ableClose : Boolean){

        var dialog = BaseDialog(this)
        dialog.setContentView(R.layout.dialog_remind)
        dialog.show()
        dialog.setTitleText(title)
        dialog.setIsCanClose(ableClose)

        if(ableClose){
            ((dialog.dialogView)?.cancelTv)?.visibility = View.VISIBLE
            ((dialog.dialogView)?.devider)?.visibility = View.VISIBLE
        } else {
            ((dialog.dialogView)?.devider)?.visibility = View.GONE
            ((dialog.dialogView)?.cancelTv)?.visibility = View.GONE
        }

        (dialog.dialogView)?.remindTv?.text = content


        (dialog.dialogView)?.cancelTv?.setOnClickListener{
            dialog.dismiss()
            cancelClick?.click()
        }
        (dialog.dialogView)?.confirmTv?.setOnClickListener{
            dialog.dismiss()
            confirmClick?.click()
        }

    }

    /**
     * 设置状态栏沉浸模式
     */
    protected fun setTranspBar() {
        // Below KitKat nothing changes. From Lollipop on, content is laid out behind the status
        // bar and the bar is painted transparent. KitKat uses the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                //添加Flag把状态栏设为可绘制模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //设置状态栏颜色
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val attributes = window.attributes
                attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            }
        }
    }

    // Reports the operation with the logged-in user's token and the app's version name. On
    // success, the returned data is stored in the class's eventId field, qualified with
    // this@BaseActivity because the parameter has the same name.
    fun asyncBruthPoint(orderId : String , operation : Operation, eventId : String ){

        RequesterBrutePoint().apply {
            token = RespModule.loginUser.token
            userid = RespModule.loginUser.userID
            operationtype = operation.name
            this.eventid = eventId
            transportorderid = orderId
            correspond_item = "1"
            system_item = "1"
            software_version = packageManager.getPackageInfo(packageName,0).versionName
            mobile_system_version = Build.VERSION.RELEASE
        }.async {
            if(it is RequesterBrutePoint.Response){
                if(it.success){
                    this@BaseActivity.eventId = it.data ?: ""
                }
            }
        }


    }

    // Looked up again on every access rather than cached.
    val rightIv: ImageView
        get() = findViewById(R.id.rightIv)

}
