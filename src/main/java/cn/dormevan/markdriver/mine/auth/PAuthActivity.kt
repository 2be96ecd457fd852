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
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.Operation
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterGetAuth
import cn.dormevan.markdriver.service.RequesterUpdateRZ
import cn.dormevan.markdriver.utils.StringUtils
import com.cyriza.qingdaoproject.base.filterCHNText
import com.cyriza.qingdaoproject.base.startBigImage
import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_personal_auth.*
import java.io.File

class PAuthActivity : BaseActivity() {

    /**
     * Data from the last successful RequesterGetAuth call, or null until one succeeds; its
     * licence_photo decides whether the delete icon and the full-screen preview are offered.
     */
    private var authModel:RequesterGetAuth.Data?=null

    /**
     * Photo picked on this screen, or null when none is picked or it was cleared; while null,
     * submitAuth sends no licence_photo.
     */
    private var imgPath: Uri? = null

    /**
     * Mirrors the last enableEdit argument; while true, taps pick a new photo and refresh does
     * nothing.
     */
    private var isEditMode=false

    /**
     * Matisse request code; onActivityResult ignores every other code.
     */
    private val REQUEST_CODE_CHOOSE_LICENCE = 123
    /**
     * Intent extra key that recreate sets and onCreate reads.
     */
    private val ARG_SUBMITTED = "submitted"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_auth)
        setTitleText("个人认证")
        // After a recreate caused by a successful submit, this gives the caller RESULT_OK again on
        // the fresh instance.
        if (intent.getBooleanExtra(ARG_SUBMITTED, false)) setResult(Activity.RESULT_OK)
        // Only unlocks the fields and shows the submit button; the loaded values are kept.
        setRightBtText("编辑") {
            enableEdit(true)
        }

        nameEt.filterCHNText(8)

        // setRawInputType changes only the content type, so a numeric keyboard appears but no
        // digits-only key listener is installed.
        idCardEt.setRawInputType(InputType.TYPE_CLASS_NUMBER)

        // The empty placeholder frame and the shown image both go through the same status check.
        licenceFL.setOnClickListener {
            showSelectPhotoDialog()
        }

        licenceIv.setOnClickListener {
            showSelectPhotoDialog()
        }

        optionBt.setOnClickListener {
            submitAuth()
        }
        // For any status except "0", this starts getAuthInfo and locks the fields until the
        // response arrives.
        changeEditableByStatus(RespModule.loginUser.status)
        refreshSRL.setColorSchemeResources(R.color.colorPrimary)
        refreshSRL.setOnRefreshListener { refresh() }

        asyncBruthPoint("", Operation.ENTER_AUTHENT, eventId)

        deleteIv.setOnClickListener {
            clearImage()
        }

    }

    /**
     * Drops only the local pick and brings back the placeholder frame; authModel keeps any server
     * photo URL.
     */
    private fun clearImage(){
        imgPath=null
        licenceIv.setImageResource(R.mipmap.bg_img)
        deleteIv.visibility=View.GONE
        licenceIv.visibility=View.GONE
        licenceFL.visibility=View.VISIBLE
    }

    /**
     * Not-authenticated and rejected users always pick a photo. Other users pick one only in edit
     * mode, otherwise the stored photo opens full screen; with no stored photo the tap does
     * nothing.
     */
    private fun showSelectPhotoDialog() {
        if (RespModule.loginUser.status==Constants.AUTHENTICATION_TYPE_NOT
                ||RespModule.loginUser.status==Constants.AUTHENTICATION_TYPE_REJECT){
            selectPhoto(REQUEST_CODE_CHOOSE_LICENCE)
        }else{
            if (isEditMode){
                selectPhoto(REQUEST_CODE_CHOOSE_LICENCE)
            }else{
                // Outside edit mode, tapping shows the uploaded licence full screen
                if (authModel!=null&&authModel!!.licence_photo!=null&&authModel!!.licence_photo.isNotEmpty()){
                    val images = ArrayList<String>().apply {
                        add(authModel?.licence_photo!!)
                    }
                    startBigImage(images, 0)
                }
            }
        }

    }

    /**
     * Compares against the literal "0" rather than the status constants. Any other value fetches
     * from the server, locks the form and shows the status strip; "0" hides the strip and unlocks
     * the form.
     */
    @Deprecated("this method should not be used")
    private fun changeEditableByStatus(status: String) {
        if (status != "0") {
            getAuthInfo()
            enableEdit(false)
            statusLL.visibility = View.VISIBLE
            licenceFL.visibility=View.GONE
        } else {
            statusLL.visibility = View.GONE
            statusTv.text = "未认证"
            enableEdit(true)
        }
    }


    /**
     * Applies the layout for the four status constants; an unknown status leaves everything except
     * the delete icon unchanged.
     */
    private fun changeByStatue(statue:String){
        // Hidden first so that enableEdit(true) below can show it again when a server photo
        // exists.
        deleteIv.visibility=View.GONE
        when{
            statue==Constants.AUTHENTICATION_TYPE_NOT->{
                enableEdit(true)
                statusTv.text="未认证"
                statusLL.visibility=View.GONE
            }
            statue==Constants.AUTHENTICATION_TYPE_DOING->{
                enableEdit(false)
                statusTv.text="认证中"
                statusLL.visibility=View.GONE
            }
            // Rejected: the form reopens, the strip turns light red with a warning icon and the
            // button becomes the re-submit button.
            statue==Constants.AUTHENTICATION_TYPE_REJECT->{
                enableEdit(true)
                statusTv.text="认证驳回"
                statusLL.background=ColorDrawable(Color.parseColor("#fff9f9"))
                statusLL.visibility=View.VISIBLE
                statusIconIv.setImageResource(R.mipmap.ico_warning_red)
                optionBt.setOnClickListener {
                    submitAuth()
                }
                optionBt.text="重新认证"
            }
            statue==Constants.AUTHENTICATION_TYPE_PASS->{
                statusTv.text="认证通过"
                statusLL.visibility=View.GONE
                enableEdit(false)
            }
        }
    }

    /**
     * Only shows the delete icon, never hides it; clearImage and changeByStatue do the hiding.
     */
    private fun enableEdit(enable: Boolean) {
        isEditMode=enable
        optionBt.visibility = if (enable) View.VISIBLE else View.GONE
        nameEt.isEnabled = enable
        idCardEt.isEnabled = enable
        if (isEditMode&&authModel!=null&&authModel!!.licence_photo!=null&&authModel!!.licence_photo.isNotEmpty()) {
            deleteIv.visibility=View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_LICENCE
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }

            // The picker allows one selection, so the first result is the chosen image.
            val uri = Matisse.obtainResult(data)[0].toString()
            val oldPath = getPathFromUri(uri)

            imgPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri.fromFile(File(oldPath))
            } else {
                Uri.parse(oldPath)
            }

            // The placeholder is also used as the error image, so a bad path shows the placeholder
            // while the delete icon still appears.
            Glide.with(this).load("file://" + imgPath?.path).error(R.mipmap.bg_img)
                .placeholder(R.mipmap.bg_img).into(licenceIv)
            licenceFL.visibility=View.GONE
            licenceIv.visibility=View.VISIBLE
            deleteIv.visibility=View.VISIBLE
        }
    }

    /**
     * RESULT_OK is set on every recreate, which only a successful submit triggers here, so the
     * caller receives OK once the activity finishes. The new instance sets it in onCreate, from
     * this extra; a result set on this instance would go away with it.
     */
    override fun recreate() {
        // Set before the base call so that the recreated instance sees it in onCreate.
        intent.putExtra(ARG_SUBMITTED, true)
        super.recreate()
    }

    /**
     * Reads the MediaStore DATA column for the content URI. A null cursor, an empty result or a
     * missing column throws, and the catch then builds the path from the external storage root.
     * For example, a URI path "/publicDir/a.jpg" becomes root + "///a.jpg", which the filesystem
     * resolves as root + "/a.jpg".
     */
    private fun getPathFromUri(path: String): String {
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            contentResolver.query(Uri.parse(path), projection, null, null, null)!!.use { cursor ->
                cursor.moveToFirst()
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        } catch (e: Exception) {
            // Fall back to building the path from the external storage root
            return (Environment.getExternalStorageDirectory().absolutePath
                    + Uri.parse(path).path).replace("publicDir", "/")
        }

    }


    /**
     * Stops the spinner and skips the request when the status is "0" or "2" or the user is
     * editing. Otherwise it runs the same update as getAuthInfo and also calls
     * changeEditableByStatus, which for any status other than "0" starts one more fetch through
     * getAuthInfo.
     */
    private fun refresh(){
        if (RespModule.loginUser.status=="0"
                ||RespModule.loginUser.status=="2"||
                isEditMode){
            refreshSRL.isRefreshing=false
            return
        }
        RequesterGetAuth().also {
            it.token = RespModule.loginUser.token
            it.id = RespModule.loginUser.userID
        }.async(this@PAuthActivity,object :IRequester{
            override fun callback(response: Any?) {
                refreshSRL.isRefreshing=false
                // On a null response this only shows a toast; the type check below then fails and
                // nothing else runs.
                response?:let {  toast(getString(R.string.service_failed)) }
                if (response is RequesterGetAuth.Response){
                    if (response.success){
                        authModel=response.data
                        // Stored globally before the layout calls below, because they read the
                        // status from RespModule rather than from the response.
                        RespModule.loginUser.status=response.data.identification_state
                        RespModule.loginUser.userName=response.data?.realname?:""
                        RespModule.loginUser.iDCard=response.data?.certificate_no?:""

                        nameEt.setText(response.data?.realname?:"")
                        idCardEt.setText(response.data?.certificate_no?:"")
                        if (response.data?.licence_photo.isNullOrEmpty()){
                            licenceIv.visibility=View.GONE
                            licenceFL.visibility=View.VISIBLE
                        }else{
                            licenceFL.visibility=View.GONE
                            licenceIv.visibility=View.VISIBLE
                            Glide.with(this@PAuthActivity).load(response.data.licence_photo).placeholder(R.mipmap.bg_img)
                                    .error(R.mipmap.bg_img).into(licenceIv)
                        }
                        changeEditableByStatus(RespModule.loginUser.status)
                        changeByStatue(RespModule.loginUser.status)
                        // A rejection shows the server's reason in red under the status strip.
                        if (RespModule.loginUser.status==Constants.AUTHENTICATION_TYPE_REJECT){
                            statusRemindTv.setTextColor(Color.parseColor("#ff7171"))
                            statusRemindTv.text=response.data?.vetoed_cause?:""
                        }
                    }else{
                        toast(response.msg)
                    }
                }
            }

        })
    }

    /**
     * Without write permission this only asks for both storage permissions and opens nothing, so
     * the user has to tap again. With permission it opens a picker for one PNG or JPEG image, with
     * camera capture saved through the app's ".provider" FileProvider authority.
     */
    private fun selectPhoto(requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        } else {
            Matisse.from(this)
                    .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                    .countable(true)
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, applicationInfo.packageName + ".provider"))
                    .maxSelectable(1)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(GlideEngine())
                    .forResult(requestCode)
        }
    }

    private fun submitAuth() {
        // Recorded before validation, so a tap that fails validation is still counted.
        asyncBruthPoint("", Operation.RELEASE_AUTHENT, eventId)
        val realName=nameEt.text.toString()
        // Checks run in this order, name, then ID presence, then ID format; the first failure
        // shows a toast and stops the submit.
        if (realName.isEmpty()) {
            toast("请输入姓名")
            return
        }
        val idCard=idCardEt.text.toString()
        if (idCard.isEmpty()) {
            toast("请输入身份证号码")
            return
        }

        if (!StringUtils.isIDCard(idCard)){
            toast("请输入正确的身份证号码")
            return
        }
        showLoadingDialog()

        RequesterUpdateRZ().also {
            it.token = RespModule.loginUser.token
            it.id = RespModule.loginUser.userID
            it.certificate_type="1"
            it.certificate_no=idCard
            it.realname=realName
            // A server photo that was not replaced is not re-sent; the field keeps the
            // RequesterUpdateRZ default.
            if (imgPath!=null) {
                it.licence_photo = "file://" + imgPath?.path
            }
        }.async(this@PAuthActivity, object : IRequester {
            override fun callback(response: Any?) {
                dismissLoadingDialog()
                response ?: let { toast(getString(R.string.service_failed)) }
                if (response is RequesterUpdateRZ.Response) {
                    if (response.success) {
                        // Local status "1" means the recreated screen is not "0", so its onCreate
                        // fetches the saved details and locks the form.
                        RespModule.loginUser.status="1"
                        RespModule.loginUser.flag="1"
                        recreate()
                    } else {
                        toast(response.msg)
                    }
                }
            }

        })
    }

    /**
     * Same update as in refresh, but behind a loading dialog and without calling
     * changeEditableByStatus, so it never starts another fetch.
     */
    private fun getAuthInfo(){
        showLoadingDialog()
        RequesterGetAuth().also {
            it.token = RespModule.loginUser.token
            it.id = RespModule.loginUser.userID
        }.async(this@PAuthActivity,object :IRequester{
            override fun callback(response: Any?) {
                dismissLoadingDialog()
                response?:let {  toast(getString(R.string.service_failed)) }
                if (response is RequesterGetAuth.Response){
                    if (response.success){
                        authModel=response.data
                        RespModule.loginUser.status=response.data.identification_state
                        RespModule.loginUser.userName=response.data?.realname?:""
                        RespModule.loginUser.iDCard=response.data?.certificate_no?:""

                        nameEt.setText(response.data?.realname?:"")
                        idCardEt.setText(response.data?.certificate_no?:"")
                        if (response.data?.licence_photo.isNullOrEmpty()){
                            licenceIv.visibility=View.GONE
                            licenceFL.visibility=View.VISIBLE
                        }else{
                            licenceFL.visibility=View.GONE
                            licenceIv.visibility=View.VISIBLE
                            Glide.with(this@PAuthActivity).load(response.data.licence_photo).placeholder(R.mipmap.bg_img)
                                    .error(R.mipmap.bg_img).into(licenceIv)
                        }
                        changeByStatue(RespModule.loginUser.status)
                        if (RespModule.loginUser.status==Constants.AUTHENTICATION_TYPE_REJECT){
                            statusRemindTv.setTextColor(Color.parseColor("#ff7171"))
                            statusRemindTv.text=response.data?.vetoed_cause?:""
                        }

                    }else{
                        toast(response.msg)
                    }
                }
            }

        })
    }



}
