/*
 * Runs a company authentication screen. The user picks a type from a wheel, fills in the company
 * name, legal person and credit code, and attaches a licence photo and a storefront photo chosen
 * through Matisse. On create, the shared login user's status decides the mode: "0" leaves the form
 * open, while any other value fetches the stored record, fills the fields and images, and passes
 * the returned state to changeByStatue. A submit sends RequesterUpdateRZ; on success it marks the
 * shared user as status "1" and recreates the activity, which reloads read-only and reports
 * RESULT_OK. Pull-to-refresh re-fetches only outside edit mode and for statuses other than "0" and
 * "2".
 */
package cn.dormevan.markdriver.mine.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.view.View

import cn.addapp.pickers.picker.SinglePicker
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterGetAuth
import cn.dormevan.markdriver.service.RequesterUpdateRZ

import com.cyriza.qingdaoproject.base.filterCHNText
import com.cyriza.qingdaoproject.base.startBigImage
import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import kotlinx.android.synthetic.main.activity_comapny_auth.*

import java.io.File

class CAuthActivity : BaseActivity() {
    /**
     * selectIndex is a position in this list and is sent as consignor_type. The fetched
     * consignor_type is read back as an index here, so the order must match the server's codes;
     * for example, the third entry is sent as "2".
     */
    private var typeList = arrayListOf("三方","门店","专线","经销商","批发市场")
    /**
     * Each request code goes both to Matisse and back through onActivityResult, where it tells
     * which image slot the picked file fills.
     */
    private val REQUEST_CODE_CHOOSE_LICENCE = 123
    private val REQUEST_CODE_CHOOSE_DOORHEAD = 124
    /**
     * This intent extra outlives recreate(), so the new instance knows a submit just succeeded.
     */
    private val ARG_SUBMITTED = "submitted"
    /**
     * -1 means no type has been picked yet. submitAuth rejects that value, and showPicker then
     * starts the wheel at the first entry.
     */
    private var selectIndex = -1
    private var licenceImgPath: Uri? = null
    private var doorheadImgPath: Uri? = null
    /**
     * Read by showSelectImgDialog and refresh: while it is true, photo taps open the gallery and
     * refresh does nothing.
     */
    private var isEditMode = false
    /**
     * This is the last record fetched from the server, kept so that read-only photo taps can show
     * the stored images full screen.
     */
    private var authModel : RequesterGetAuth.Data ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comapny_auth)
        setTitleText("公司认证")
        // When the extra is present, RESULT_OK is set again on the new instance after a successful
        // submit.
        if (intent.getBooleanExtra(ARG_SUBMITTED, false)) setResult(Activity.RESULT_OK)
        setRightBtText("编辑"){
            enableEdit(true)
        }
        cNameTv.filterCHNText(16)
        cBossTv.filterCHNText(8)
        // A raw input type brings up the numeric keypad without changing the key listener.
        cCodeTv.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        typeTv.setOnClickListener { showPicker(selectIndex) }
        // Both the placeholder frame and the image view lead to the same dialog, because
        // onActivityResult swaps which one is visible.
        licenceFL.setOnClickListener { showSelectImgDialog(REQUEST_CODE_CHOOSE_LICENCE)}
        licenceIv.setOnClickListener { showSelectImgDialog(REQUEST_CODE_CHOOSE_LICENCE)}
        cIconFL.setOnClickListener {showSelectImgDialog(REQUEST_CODE_CHOOSE_DOORHEAD)}
        cIconIv.setOnClickListener {showSelectImgDialog(REQUEST_CODE_CHOOSE_DOORHEAD)}

        optionBt.setOnClickListener { submitAuth() }
        // For any status other than "0" this call also starts the fetch of the stored record.
        changeByStatus(RespModule.loginUser.status)//使用废弃方法
        refreshSRL.setColorSchemeResources(R.color.colorPrimary)
        refreshSRL.setOnRefreshListener { refresh() }
        asyncBruthPoint("", Operation.ENTER_AUTHENT,eventId)
    }

    private fun showSelectImgDialog(requestCode:Int) {
        // Unsubmitted and rejected users always get the gallery. Other users get it only in edit
        // mode; otherwise the stored remote photo opens full screen, with an empty list if it is
        // blank. Nothing happens if authModel has not loaded yet.
        if (RespModule.loginUser.status == Constants.AUTHENTICATION_TYPE_NOT || RespModule.loginUser.status == Constants.AUTHENTICATION_TYPE_REJECT) {
            selectPhoto(requestCode)
        }else {
            if (isEditMode) {
                selectPhoto(requestCode)
            }else {
                authModel?.apply {
                    var list = arrayListOf<String>()
                    if (requestCode == REQUEST_CODE_CHOOSE_LICENCE) {
                        if (licence_photo != null && licence_photo?.isNotEmpty() == true) {
                            list.add(licence_photo!!)
                        }
                    }else if (requestCode == REQUEST_CODE_CHOOSE_DOORHEAD) {
                        if (doorhead_photo != null && doorhead_photo?.isNotEmpty() == true) {
                            list.add(doorhead_photo!!)
                        }
                    }
                    startBigImage(this@CAuthActivity,list,0)
                }
            }
        }
    }

    /**
     * 根据认证状态切换 页面
     * @param statue 认证状态
     */
    private fun changeByStatue(statue:String) {
       // Only the four state constants are handled; any other value leaves the screen as it is.
       when(statue) {
           Constants.AUTHENTICATION_TYPE_NOT -> {//未认证状态
               enableEdit(true)//设置输入状态为可以输入
               statusTv.text = "未认证"
               statusLL.visibility = View.GONE
           }
           Constants.AUTHENTICATION_TYPE_DOING -> {//认证中
               enableEdit(false)//设置输入框为不可点击状态
               statusTv.text = "认证中"
           }
           Constants.AUTHENTICATION_TYPE_REJECT -> {//驳回
               enableEdit(true)
               statusTv.text = "认证驳回"
               // statusLL has already been made visible by the caller, so a rejection shows it
               // with a light red tint and a warning icon.
               statusLL.background = ColorDrawable(Color.parseColor("#fff9f9"))
               statusIconIv.setImageResource(R.mipmap.ico_warning_red)
               typeTv.setOnClickListener { showPicker(selectIndex) }
               //企业营业执照
               licenceIv.setOnClickListener { selectPhoto(REQUEST_CODE_CHOOSE_LICENCE) }
               //公司门头照片
               cIconIv.setOnClickListener { selectPhoto(REQUEST_CODE_CHOOSE_DOORHEAD) }
               optionBt.apply {
                   setOnClickListener { submitAuth() }
                   text = "重新认证"
               }
           }
           Constants.AUTHENTICATION_TYPE_PASS -> {//认证通过
               enableEdit(false)

               statusTv.text = "认证通过"
               statusLL.visibility = View.GONE
           }
       }
    }

    /**
     * 根据认证状态 切换编辑状态
     * @param status 认证状态
     */
    @Deprecated("this method should not be used")
    private fun changeByStatus(status : String) {
        // Status "0" sets isEditMode directly, leaving the fields enabled. Any other status locks
        // the form and hides the placeholder frames and the submit button until getAuthInfo fills
        // in the stored values.
        when(status) {
            "0" ->{//未认证 -- 即未提交过信息
                statusLL.visibility = View.GONE
                statusTv.text = "未认证"
                isEditMode = true
            }
            else ->{//已提交过认证信息
                getAuthInfo()
                enableEdit(false)
                statusLL.visibility = View.VISIBLE
                licenceFL.visibility = View.GONE
                cIconFL.visibility = View.GONE
                optionBt.visibility = View.GONE
            }
        }
    }

    /**
     * 控制输入框是否可以编辑
     * @param enable 是否可以编辑
     */
    private fun enableEdit(enable :Boolean) {
        // Photo views are not disabled here; their taps check isEditMode instead, so this flag
        // must stay in step with the enabled fields.
        isEditMode = enable
        optionBt.visibility = if (enable) View.VISIBLE else View.GONE

        typeTv.isClickable = enable
        optionBt.isClickable = enable
        typeTv.isEnabled = enable
        cBossTv.isEnabled = enable
        cNameTv.isEnabled = enable
        cCodeTv.isEnabled = enable
    }

    override fun recreate() {
        // RESULT_OK is set on every recreate, which here only follows a successful submit, so the
        // caller can tell that the auth state changed. The new instance sets it in onCreate, from
        // this extra; a result set on this instance would go away with it.
        intent.putExtra(ARG_SUBMITTED, true)
        super.recreate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two picker codes with a successful result and data are handled; a cancelled
        // pick leaves the current image and path unchanged.
        if ((requestCode == REQUEST_CODE_CHOOSE_LICENCE || requestCode == REQUEST_CODE_CHOOSE_DOORHEAD) && resultCode == Activity.RESULT_OK && data != null) {
            // maxSelectable is 1, so the first result is the only one.
            var uri = Matisse.obtainResult(data)[0].toString()
            uri = getPathFromUri(uri)
            // On N and above the path is wrapped with Uri.fromFile. Below N, Uri.parse of a plain
            // path has no scheme, so its path is the same string. Either way, submitAuth reads the
            // file path through .path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (requestCode == REQUEST_CODE_CHOOSE_LICENCE) {
                    licenceImgPath = Uri.fromFile(File(uri))
                    Glide.with(this).load("$licenceImgPath").error(R.mipmap.bg_img).placeholder(R.mipmap.bg_img).into(licenceIv)
                    licenceFL.visibility = View.GONE
                    licenceIv.visibility = View.VISIBLE
                }else {
                    doorheadImgPath = Uri.fromFile(File(uri))
                    Glide.with(this).load("$doorheadImgPath").error(R.mipmap.bg_img).placeholder(R.mipmap.bg_img).into(cIconIv)
                    cIconFL.visibility = View.GONE
                    cIconIv.visibility = View.VISIBLE
                }
            } else {
                if (requestCode == REQUEST_CODE_CHOOSE_LICENCE) {
                    licenceImgPath = Uri.parse( uri)
                    Glide.with(this).load("$licenceImgPath").error(R.mipmap.bg_img).placeholder(R.mipmap.bg_img).into(licenceIv)
                    licenceFL.visibility = View.GONE
                    licenceIv.visibility = View.VISIBLE
                }else {
                    doorheadImgPath = Uri.parse(uri)
                    Glide.with(this).load("$doorheadImgPath").error(R.mipmap.bg_img).placeholder(R.mipmap.bg_img).into(cIconIv)
                    cIconFL.visibility = View.GONE
                    cIconIv.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * android 获得绝对路径
     * @param uriStr 路径
     * */
    private fun getPathFromUri(uriStr: String): String {
        // The file path comes from the DATA column of the MediaStore row for this content URI.
        return try {
            val uri = Uri.parse(uriStr)
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            contentResolver.query(uri, proj, null, null, null).use { actualImageCursor ->
                actualImageCursor.moveToFirst()
                actualImageCursor.getString(actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        } catch (e: Exception) {
            // Any failure of the query, such as no row or no such column, falls back to the
            // storage root plus the URI path, with "publicDir" replaced. For example,
            // "/storage/emulated/0" plus "/publicDir/Pictures/a.jpg" becomes
            // "/storage/emulated/0///Pictures/a.jpg".
            val sdCardDir = Environment.getExternalStorageDirectory()!!
            val uri = Uri.parse(uriStr)
            val filePath = sdCardDir.absolutePath + uri.path
            filePath.replace("publicDir", "/")
        }
    }

    private fun showPicker(index : Int) {
        val picker = SinglePicker(this,typeList)
        picker.setCanLoop(false)
        picker.setLineVisible(true)
        picker.setTextSize(18)
        picker.setItemWidth(resources.displayMetrics.widthPixels)
        // -1 (nothing picked yet) shows the first entry; a pick writes both the label and
        // selectIndex.
        picker.setSelectedIndex(if (index == -1) 0 else index)
        picker.setWheelModeEnable(false)
        picker.setWeightEnable(true)
        picker.setWeightWidth(1f)
        picker.setSelectedTextColor(resources.getColor(R.color.colorPrimary))
        picker.setUnSelectedTextColor(resources.getColor(R.color.normal_color))
        picker.setOnItemPickListener {position, item ->
            typeTv.text = item
            selectIndex = position
        }
        picker.show()
    }

    /**
     * 动态申请权限 打开相册
     * @param requestCode 请求码
     * */
   private fun selectPhoto(requestCode : Int) {
        // Only the write permission is checked. If it is missing, both storage permissions are
        // requested and this call ends without opening the gallery.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=
                PackageManager.PERMISSION_GRANTED){ //先判断有没有权限 ，没有就在这里进行权限的申请
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        } else{ //已有存储权限，打开相册
            // The gallery offers PNG and JPEG, one image at a time, with camera capture stored
            // through the FileProvider authority packageName + ".provider". The chosen file comes
            // back through onActivityResult under the same requestCode.
            Matisse.from(this)
                    .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                    .countable(true)
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true,applicationInfo.packageName+".provider"))
                    .maxSelectable(1)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(GlideEngine())
                    .forResult(requestCode)
        }
    }

    /**
     * 提交认证
     * */
    private fun submitAuth() {
        // The event is logged before validation, so every tap on the button is recorded, even when
        // a check fails.
        asyncBruthPoint("", Operation.RELEASE_AUTHENT,eventId)
        // The checks run in order, and the first one that fails shows its message and stops the
        // submit.
        if (selectIndex == -1) {
            toast(this,"请选择认证类型")
            return
        }
        val cName = cNameTv.text.toString()
        if (cName.isEmpty()) {
            toast(this,"请输入公司名称")
            return
        }
        val cBoss = cBossTv.text.toString()
        if (cBoss.isEmpty()) {
            toast(this,"请输入法人姓名")
            return
        }

        val cCode = cCodeTv.text.toString()
        if (cCode.isEmpty()) {
            toast(this, "请输入统一社会信用编码")
            return
        }
        // Photos are required only for status "0". On a resubmission, a null path simply leaves
        // that photo field unset in the request.
        if (licenceImgPath == null && RespModule.loginUser.status == "0") {
            toast(this,"请上传营业执照照片")
            return
        }
        if (doorheadImgPath == null && RespModule.loginUser.status == "0") {
            toast(this,"请上传门头照照片")
            return
        }

        val rz = RequesterUpdateRZ()
        rz.token = RespModule.loginUser.token
        rz.id = RespModule.loginUser.userID
        rz.certificate_type = "2"
        rz.social_credit_code = cCode
        rz.realname = cName
        rz.orporation_name = cBoss
        // The list position is sent as a string, so 门店 goes out as "1".
        rz.consignor_type = selectIndex.toString()
        if (licenceImgPath != null) {
            // Both Uri forms hold the plain file path in .path, which is prefixed here with the
            // file scheme.
            rz.licence_photo = "file://${licenceImgPath?.path}"
        }
        if (doorheadImgPath != null) {
            rz.doorhead_photo = "file://${doorheadImgPath?.path}"
        }
        showLoadingDialog()
        // A null response means the request failed. On success, the shared user becomes status "1"
        // and flag "2", and recreate() reruns onCreate with that status, which loads the record
        // read-only.
        rz.async(this,IRequester{
           ret ->
            dismissLoadingDialog()
            if (ret == null) {
                toast(this, getString(R.string.service_failed))
            }
            else if (ret is RequesterUpdateRZ.Response) {
                if (ret.success) {
                    RespModule.loginUser.status = "1"
                    RespModule.loginUser.flag = "2"
                    recreate()
                }
                else {
                    toast(this,ret.msg)
                }
            }
        })
    }

    /**
     * 刷新当前认证信息
     * */
    private fun refresh() {
        // Outside these conditions the spinner is only stopped, so a pull while editing cannot
        // overwrite unsaved input.
        if(RespModule.loginUser.status != "0"
                && RespModule.loginUser.status != "2" && !isEditMode) {
            val auth = RequesterGetAuth()
            auth.token = RespModule.loginUser.token
            auth.id = RespModule.loginUser.userID
            auth.async(this,IRequester{
                ret ->
                refreshSRL.isRefreshing = false
                if (ret == null) {
                    toast(this, getString(R.string.service_failed))
                }
                else if (ret is RequesterGetAuth.Response) {
                    if (ret.success) {
                        authModel = ret.data
                        // The status is updated before the layout reset and changeByStatue, so
                        // both they and later photo taps see the server's current state.
                        RespModule.loginUser.status = ret.data.identification_state
                        //页面重置
                        statusLL.visibility = View.VISIBLE
                        licenceFL.visibility = View.GONE
                        cIconFL.visibility = View.GONE
                        optionBt.visibility = View.GONE

                        RespModule.loginUser.userName = ret.data.realname ?: ""
                        RespModule.loginUser.iDCard = ret.data.social_credit_code ?: ""
                        cNameTv.setText(ret.data.realname ?: "")
                        cBossTv.setText(ret.data.orporation_name ?: "")
                        cCodeTv.setText(ret.data.social_credit_code ?: "")
                        // The numeric consignor_type becomes both selectIndex and the index of the
                        // label in typeList.
                        selectIndex = ret.data.consignor_type.toInt()
                        typeTv.text = typeList[ret.data.consignor_type.toInt()]
                        licenceIv.visibility = View.VISIBLE
                        cIconIv.visibility = View.VISIBLE
                        Glide.with(this).load(ret.data.licence_photo).placeholder(R.mipmap.bg_img).error(R.mipmap.bg_img).into(licenceIv)
                        Glide.with(this).load(ret.data.doorhead_photo).placeholder(R.mipmap.bg_img).error(R.mipmap.bg_img).into(cIconIv)
                        // The rejection reason shows in red only for the rejected state; otherwise
                        // statusRemindTv keeps its earlier text.
                        if (RespModule.loginUser.status == Constants.AUTHENTICATION_TYPE_REJECT){
                            statusRemindTv.setTextColor(Color.parseColor("#ff7171"))
                            statusRemindTv.text = ret.data.vetoed_cause ?: ""
                        }
                        changeByStatue(RespModule.loginUser.status)
                    }
                    else {
                        toast(this,ret.msg)
                    }
                }
            })
        }
        else {
            refreshSRL.isRefreshing = false
        }
    }

    /**
     * 获取当前用户认证信息
     * */
    private fun getAuthInfo() {
        // This uses the loading dialog rather than the swipe spinner, since it runs on create; the
        // fill steps are the same as in refresh.
        showLoadingDialog()
        val auth = RequesterGetAuth()
        auth.token = RespModule.loginUser.token
        auth.id = RespModule.loginUser.userID
        auth.async(this,IRequester{
            ret ->
            dismissLoadingDialog()
            if (ret == null) {
                toast(this, getString(R.string.service_failed))
            }
            else if (ret is RequesterGetAuth.Response) {
                if (ret.success) {
                    authModel = ret.data
                    // The status is written before changeByStatue so that it, submitAuth and
                    // refresh all read the state the server returned.
                    RespModule.loginUser.status = ret.data.identification_state
                    RespModule.loginUser.userName = ret.data.realname ?: ""
                    RespModule.loginUser.iDCard = ret.data.social_credit_code ?: ""
                    cNameTv.setText(ret.data.realname ?: "")
                    cBossTv.setText(ret.data.orporation_name ?: "")
                    cCodeTv.setText(ret.data.social_credit_code ?: "")
                    selectIndex = ret.data.consignor_type.toInt()
                    typeTv.text = typeList[ret.data.consignor_type.toInt()]
                    licenceIv.visibility = View.VISIBLE
                    cIconIv.visibility = View.VISIBLE
                    Glide.with(this).load(ret.data.licence_photo).placeholder(R.mipmap.bg_img).error(R.mipmap.bg_img).into(licenceIv)
                    Glide.with(this).load(ret.data.doorhead_photo).placeholder(R.mipmap.bg_img).error(R.mipmap.bg_img).into(cIconIv)
                    if (RespModule.loginUser.status == Constants.AUTHENTICATION_TYPE_REJECT){
                        statusRemindTv.setTextColor(Color.parseColor("#ff7171"))
                        statusRemindTv.text = ret.data.vetoed_cause ?: ""
                    }
                    // This call locks or unlocks the fields and sets the status label from the
                    // fetched state.
                    changeByStatue(RespModule.loginUser.status)

                }
                else {
                    toast(this,ret.msg)
                }
            }
        })
    }


}
