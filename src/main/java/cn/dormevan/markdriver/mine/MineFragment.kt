/*
 * Shows the signed-in user's profile screen. Most of the data comes from the shared
 * RespModule.loginUser object, which this code also refreshes from the server and writes back to.
 * onViewCreated wires the click listeners, and onResume and setUserVisibleHint redraw the name and
 * status labels through initInformation. A pull to refresh, or a return from the wallet, calls
 * asyncUser, which copies the server record into loginUser and updates the badges, points and
 * avatar. Order, signature and auth entries branch on the loginUser.status string. The avatar goes
 * through three steps that must run in order: selectPhoto(258) opens the picker, onActivityResult
 * starts a crop with request code 403 that writes to uriTempFile, and the 403 result previews that
 * file and hands it to uploadIcon.
 */
package cn.dormevan.markdriver.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.GlideCircleTransform
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.home.MessageChoseActivity
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import cn.dormevan.markdriver.mine.auth.CAuthActivity
import cn.dormevan.markdriver.mine.auth.PAuthActivity
import cn.dormevan.markdriver.mine.bill.BillOrderActivity
import cn.dormevan.markdriver.mine.location.AddressActivity
import cn.dormevan.markdriver.mine.settings.SettingActivity
import cn.dormevan.markdriver.mine.signature.SignatureActivity
import cn.dormevan.markdriver.mine.wallet.WalletActivity
import cn.dormevan.markdriver.service.RequesterGetUser
import cn.dormevan.markdriver.service.RequesterUploadIcon

import com.cyriza.qingdaoproject.base.showRemindDialog
import com.cyriza.qingdaoproject.base.toast
import com.cyriza.qingdaoproject.base.requireView
import com.bumptech.glide.Glide
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

/**
 * Keeps the last fetched user record in person and the crop output in uriTempFile. Every other
 * value it shows is read from RespModule.loginUser, and asyncUser and uploadIcon write back into
 * it.
 */
class MineFragment : BaseFragment() {
    /**
     * Stays null until asyncUser gets a successful response, so a points click before that passes
     * a null point count.
     */
    private var person: RequesterGetUser.Data? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initListener calls requireView(), so it can only run here, after onCreateView has
        // returned a view.
        initListener()
        // Fallback for the first draw: if userName is empty the phone is shown. initInformation
        // later overrides this based on status.
        requireView().findViewById<TextView>(R.id.nameTv).text = if (RespModule.loginUser.userName.isEmpty()) RespModule.loginUser.phone else RespModule.loginUser.userName
        // Both the special-order row and its divider are set in each branch, so they always end up
        // in the same state.
        if (RespModule.isSocialOnly()) {
            requireView().findViewById<LinearLayout>(R.id.specialOrderLL).visibility = View.GONE
            requireView().findViewById<View>(R.id.specialOrderDv).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.specialOrderDv).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.specialOrderLL).visibility = View.VISIBLE
        }

    }

    private fun initListener() {
        // 258 is the request code that onActivityResult matches to start cropping the picked
        // image.
        requireView().findViewById<ImageView>(R.id.iconIv).setOnClickListener { selectPhoto(258) }
        // Each order shortcut passes its own tag, which reaches OrderActivity only when status is
        // "3". For example, obligationTv sends 1 and orderListTv sends -1.
        requireView().findViewById<TextView>(R.id.obligationTv).setOnClickListener { toOrderValidate(1) }
        requireView().findViewById<TextView>(R.id.staySignTv).setOnClickListener { toOrderValidate(4) }
        requireView().findViewById<TextView>(R.id.stayEvaluateTv).setOnClickListener { toOrderValidate(5) }
        requireView().findViewById<TextView>(R.id.orderListTv).setOnClickListener { toOrderValidate(-1) }
        requireView().findViewById<TextView>(R.id.addressTv).setOnClickListener { startActivity(Intent(activity, AddressActivity::class.java)) }
        // Status "0" opens AuthenticationActivity. Any other status, including "", opens a screen
        // chosen by flag: "1" goes to PAuthActivity and anything else goes to CAuthActivity.
        requireView().findViewById<TextView>(R.id.authenticationTv).setOnClickListener {
            if (RespModule.loginUser.status != "0") {
                if (RespModule.loginUser.flag == "1") {
                    startActivity(Intent(activity, PAuthActivity::class.java))
                } else {
                    startActivity(Intent(activity, CAuthActivity::class.java))
                }
            } else {
                startActivity(Intent(activity, AuthenticationActivity::class.java))
            }
        }
        // Started for result with code 2456, so a RESULT_OK return from the wallet triggers
        // asyncUser in onActivityResult.
        requireView().findViewById<TextView>(R.id.walletLL).setOnClickListener {
            startActivityForResult(
                Intent(activity, WalletActivity::class.java),
                2456
            )
        }
        // Passes the total_point cached in person by the last successful asyncUser.
        requireView().findViewById<TextView>(R.id.pointLl).setOnClickListener {
            startActivity(Intent(activity, PointListActivity::class.java).putExtra(
                ARG_POINT_NUM, person?.total_point))
        }
        requireView().findViewById<TextView>(R.id.billTv).setOnClickListener {
            startActivity(Intent(activity, BillOrderActivity::class.java))
        }
        //签名
        requireView().findViewById<TextView>(R.id.signatureTv).setOnClickListener {
            // Uses the same status gating as toOrderValidate, except that "3" opens
            // SignatureActivity. A status outside "0" to "3" and "" matches no branch, and the tap
            // does nothing.
            when (RespModule.loginUser.status) {
                "1" -> showRemindDialog(
                    "\u8ba4\u8bc1\u63d0\u793a",
                    "\u62b1\u6b49!\u60a8\u7684\u8eab\u4efd\u5c1a\u5728\u8ba4\u8bc1\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5019\u8eab\u4efd\u8ba4\u8bc1\u5b8c\u6210!",
                    null,
                    null
                )
                "2" -> {
                    // On confirm, the listener picks the auth screen by flag, the same way
                    // authenticationTv does.
                    showRemindDialog(
                        "\u8ba4\u8bc1\u63d0\u793a",
                        "\u62b1\u6b49!\u60a8\u7684\u8eab\u4efd\u8ba4\u8bc1\u5931\u8d25,\u6682\u4e0d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd!\u662f\u5426\u524d\u5f80\u91cd\u65b0\u8ba4\u8bc1?",
                        null,
                        object : BaseDialog.CustomListener {
                            override fun click() {
                                if (RespModule.loginUser.flag == "1") {
                                    startActivity(
                                        Intent(
                                            activity,
                                            PAuthActivity::class.java
                                        )
                                    )
                                } else {
                                    startActivity(
                                        Intent(
                                            activity,
                                            CAuthActivity::class.java
                                        )
                                    )
                                }
                            }

                        })
                }
                "3" -> {
                    startActivity(Intent(activity, SignatureActivity::class.java))
                }
                "" -> {
                    // Status "" and "0" show the same prompt, and both lead to
                    // AuthenticationActivity.
                    showRemindDialog(
                        "\u8ba4\u8bc1\u63d0\u793a",
                        "\u8be5\u529f\u80fd\u9700\u8981\u5148\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1,\u662f\u5426\u524d\u5f80\u8ba4\u8bc1?",
                        null,
                        object : BaseDialog.CustomListener {
                            // The qualified reference resolves to the fragment's host activity,
                            // the same value the unqualified activity gives in toOrderValidate.
                            override fun click() {
                                startActivity(
                                    Intent(
                                        this@MineFragment.activity,
                                        AuthenticationActivity::class.java
                                    )
                                )
                            }

                        }
                    )
                }
                "0" -> {
                    showRemindDialog(
                        "\u8ba4\u8bc1\u63d0\u793a",
                        "\u8be5\u529f\u80fd\u9700\u8981\u5148\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1,\u662f\u5426\u524d\u5f80\u8ba4\u8bc1?",
                        null,
                        object : BaseDialog.CustomListener {
                            override fun click() {
                                startActivity(
                                    Intent(
                                        this@MineFragment.activity,
                                        AuthenticationActivity::class.java
                                    )
                                )
                            }

                        }
                    )
                }
            }
        }
        requireView().findViewById<TextView>(R.id.msgTv).setOnClickListener {
            startActivity(Intent(activity, MessageChoseActivity::class.java))
        }
        //设置
        requireView().findViewById<TextView>(R.id.settingTv).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshSRL).setColorSchemeResources(R.color.colorPrimary)
        // A pull calls refreshData and then asyncUser. The spinner is cleared only in that
        // request's callback.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshSRL).setOnRefreshListener {
            refreshData()
        }

    }

    /**
     * Redraws the labels when the fragment becomes visible. The nullable view check keeps
     * requireView from throwing if this runs before the view exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (null != view?.findViewById<TextView>(R.id.nameTv) && isVisibleToUser) {
            initInformation()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rereads loginUser on each resume, so changes made to it while other screens were open
        // show up here.
        if (null != view?.findViewById<TextView>(R.id.nameTv)) {
            initInformation()
        }
    }

    /**
     * tag is only used in the "3" branch. Every other status shows a dialog instead of opening the
     * order list.
     */
    private fun toOrderValidate(tag: Int) {
        when (RespModule.loginUser.status) {
            "1" -> showRemindDialog(
                "\u8ba4\u8bc1\u63d0\u793a",
                "\u62b1\u6b49!\u60a8\u7684\u8eab\u4efd\u5c1a\u5728\u8ba4\u8bc1\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5019\u8eab\u4efd\u8ba4\u8bc1\u5b8c\u6210!",
                null,
                null
            )
            "2" -> {
                showRemindDialog(
                    "\u8ba4\u8bc1\u63d0\u793a",
                    "\u62b1\u6b49!\u60a8\u7684\u8eab\u4efd\u8ba4\u8bc1\u5931\u8d25,\u6682\u4e0d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd!\u662f\u5426\u524d\u5f80\u91cd\u65b0\u8ba4\u8bc1?",
                    null,
                    object : BaseDialog.CustomListener {
                        override fun click() {
                            if (RespModule.loginUser.flag == "1") {
                                startActivity(Intent(activity, PAuthActivity::class.java))
                            } else {
                                startActivity(Intent(activity, CAuthActivity::class.java))
                            }
                        }

                    }
                )

            }
            "3" -> {
                // The tag travels as the int extra "flag". For example, staySignTv opens
                // OrderActivity with flag 4.
                var intent = Intent(activity, OrderActivity::class.java)
                intent.putExtra("flag", tag)
                startActivity(intent)
            }
            "" -> {
                showRemindDialog(
                    "\u8ba4\u8bc1\u63d0\u793a",
                    "\u8be5\u529f\u80fd\u9700\u8981\u5148\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1,\u662f\u5426\u524d\u5f80\u8ba4\u8bc1?",
                    null,
                    object : BaseDialog.CustomListener {
                        override fun click() {
                            startActivity(Intent(activity, AuthenticationActivity::class.java))
                        }
                    }
                )

            }
            "0" -> {
                showRemindDialog(
                    "\u8ba4\u8bc1\u63d0\u793a",
                    "\u8be5\u529f\u80fd\u9700\u8981\u5148\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1,\u662f\u5426\u524d\u5f80\u8ba4\u8bc1?",
                    null,
                    object : BaseDialog.CustomListener {
                        override fun click() {
                            startActivity(Intent(activity, AuthenticationActivity::class.java))
                        }
                    }
                )
            }
        }
    }

    /**
     * The base-class refresh hook, also reached from the swipe listener. Here it just reloads the
     * user.
     */
    override fun refreshData() {
        asyncUser()
    }

    private fun asyncUser() {
        // Authenticates with the token and userID held in loginUser.
        val requester = RequesterGetUser()
        requester.token = RespModule.loginUser.token
        requester.id = RespModule.loginUser.userID
        // The host must be a BaseActivity, otherwise this cast fails.
        requester.async(activity as BaseActivity, object : IRequester {
            override fun callback(response: Any?) {
                // The spinner is stopped first, so it stops on every outcome, including a null
                // response and success false.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshSRL).isRefreshing =
                    false
                // A null response means the request failed and shows a toast. A Response with
                // success false, or any other object, changes nothing on screen.
                when (response) {
                    null -> {
                        toast(getString(R.string.service_failed))
                    }
                    is RequesterGetUser.Response -> {
                        if (response.success) {
                            person = response.data
                            // Nullable server fields are stored as "" so the loginUser fields stay
                            // non-null. A sign_count of "1" becomes hasUpdateSign true, and any
                            // other value becomes false.
                            RespModule.loginUser.accountID = response.data.userAccountId ?: ""
                            RespModule.loginUser.hasUpdateSign =
                                response.data.sign_count == "1"
                            RespModule.loginUser.icon = response.data.photo_path ?: ""
                            RespModule.loginUser.flag = response.data.certificate_type ?: ""
                            RespModule.loginUser.hasPayPwd =
                                response.data.isSetAccountPassword
                            // status is written before initInformation runs, so the name and
                            // status labels reflect the new value.
                            RespModule.loginUser.status = response.data.identification_state
                            RespModule.loginUser.phone = response.data.mobilephone
                            RespModule.loginUser.userName = response.data.realname
                            RespModule.loginUser.iDCard = response.data.certificate_no ?: ""
                            initInformation()
                            // A zero count hides the badge with INVISIBLE, which keeps its layout
                            // space. For example, unpay_order_num 3 makes the badge visible with
                            // text "3".
                            if (response.data.unpay_order_num == 0) {
                                requireView().findViewById<TextView>(R.id.obligationNumTv).visibility =
                                    View.INVISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.obligationNumTv).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.obligationNumTv).text =
                                    response.data.unpay_order_num.toString()
                            }
                            if (response.data.unsign_order_num == 0) {
                                requireView().findViewById<TextView>(R.id.staySignNumTv).visibility =
                                    View.INVISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.staySignNumTv).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.staySignNumTv).text =
                                    response.data.unsign_order_num.toString()
                            }
                            if (response.data.unjudge_order_num == 0) {
                                requireView().findViewById<TextView>(R.id.stayEvaluateNumTv).visibility =
                                    View.INVISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.stayEvaluateNumTv).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.stayEvaluateNumTv).text =
                                    response.data.unjudge_order_num.toString()
                            }
                            requireView().findViewById<TextView>(R.id.pointTv).text =
                                "\u79ef\u5206\uff1a" + response.data.total_point.toString()
                            // Loads the icon URL that was just stored, clipped to a circle.
                            // ic_mine_head is shown while loading and if the load fails.
                            Glide.with(activity).load(RespModule.loginUser.icon)
                                .transform(GlideCircleTransform(context)).error(R.mipmap.ic_mine_head)
                                .placeholder(R.mipmap.ic_mine_head).into(requireView().findViewById<ImageView>(R.id.iconIv))
                        }
                    }
                }
            }

        })
    }

    //初始化用户基本信息
    private fun initInformation() {
        // Only status "3" shows the real name. Every other status shows the phone number.
        if (RespModule.loginUser.status == "3") {
            requireView().findViewById<TextView>(R.id.nameTv).text =
                RespModule.loginUser.userName
        } else {
            requireView().findViewById<TextView>(R.id.nameTv).text =
                RespModule.loginUser.phone
        }
        // "0", "1" and "2" each get their own label. Any other value, including "3" and "", gets
        // the else label.
        requireView().findViewById<TextView>(R.id.authStateTv).text =
            when (RespModule.loginUser.status) {
                "0" -> "\u672a\u8ba4\u8bc1"
                "1" -> "\u8ba4\u8bc1\u4e2d"
                "2" -> "\u8ba4\u8bc1\u9a73\u56de"
                else -> "\u8ba4\u8bc1\u901a\u8fc7"
            }

    }

    /**
     * Handles three request codes. 258 is the picker result, which starts a crop. 403 is the crop
     * result, which previews the image and uploads it. 2456 is the wallet return, which reloads
     * the user.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is required because Matisse reads the selection from it.
        if (requestCode == 258 && resultCode == Activity.RESULT_OK && data != null) {
            val intent = Intent("com.android.camera.action.CROP")
            // Only the first item is read, and the picker allows one selection at most.
            val uri = Matisse.obtainResult(data)[0].toString()
            // The crop intent is built from a filesystem path, so the picker's content URI is
            // turned into a path first.
            val path = getPathFromUri(uri)
            if (Build.VERSION.SDK_INT >= 24) {
                val imageFile = File(path)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
                // The crop output always goes to small.jpg in the external storage root, so each
                // crop overwrites the previous one.
                val smallFile = File(Environment.getExternalStorageDirectory().path + "/small.jpg")
                val imageContentUri = FileProvider.getUriForFile(
                    requireActivity().applicationContext,
                    requireActivity().applicationInfo.packageName + ".provider",
                    imageFile
                )
                // uriTempFile is set here and read later by the 403 branch and by uploadIcon.
                uriTempFile = Uri.fromFile(smallFile)
                intent.setDataAndType(imageContentUri, "image/*")
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile)//将剪切的图片保存到目标Uri中
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            } else {
                // Below API 24, both the input and the output are plain file URIs.
                intent.setDataAndType(Uri.parse("file://$path"), "image/*")
                uriTempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().path + "/" + "small.jpg")
            }
            // These extras ask the crop activity for a square 1:1 region scaled to 340 by 340.
            intent.putExtra("crop", "true")
            intent.putExtra("scale", true)
            intent.putExtra("scaleUpIfNeeded", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 340) //输出图片大小
            intent.putExtra("outputY", 340)
            // Sets the output URI in both SDK branches.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile)
            intent.putExtra("return-data", true)
            // 403 is the code matched by the next branch once the crop finishes.
            startActivityForResult(intent, 403)
        } else if (requestCode == 403 && resultCode == Activity.RESULT_OK) {
            // Shows the local cropped file right away. After a successful upload, uploadIcon
            // replaces it with the server URL.
            Glide.with(this).load("$uriTempFile")
                .transform(GlideCircleTransform(context)).error(R.mipmap.ic_mine_head)
                .placeholder(R.mipmap.ic_mine_head).into(requireView().findViewById<ImageView>(R.id.iconIv))
            uploadIcon()

        } else if (resultCode == Activity.RESULT_OK && requestCode == 2456) {
            asyncUser()
        }
    }

    /**
     * Set when the crop starts, and cleared only after a successful upload. After a failed upload
     * it still points at small.jpg.
     */
    private var uriTempFile: Uri? = null

    /**
     * Looks up the MediaStore DATA column for the URI. Any exception sends it to a fallback path
     * built from the external storage root plus the URI path, with "publicDir" replaced by "/".
     * For example, with root /sdcard and URI path /publicDir/a.jpg, the result is /sdcard///a.jpg.
     */
    private fun getPathFromUri(uriStr: String): String {
        try {
            // A null cursor fails on !!, and an empty cursor fails in getString. Both end in the
            // catch fallback.
            requireActivity().contentResolver.query(
                Uri.parse(uriStr),
                arrayOf(MediaStore.Images.Media.DATA),
                null, null, null
            )!!.use { cursor ->
                cursor.moveToFirst()
                // use closes the cursor even though the method returns from inside the block.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        } catch (e: Exception) {
            val path =
                Environment.getExternalStorageDirectory().absolutePath + Uri.parse(uriStr).path
            return path.replace("publicDir", "/")
        }

    }

    private fun selectPhoto(requestCode: Int) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Without write permission, this only requests both storage permissions and returns. The
        // picker opens on a later tap once the permission is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 1
            )
        } else {
            // Offers PNG and JPEG, allows one selection and camera capture. Captures are stored
            // through the same ".provider" authority that the crop uses, and the result is
            // delivered under the given requestCode.
            Matisse.from(this)
                .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                .countable(true)
                .capture(true)
                .captureStrategy(CaptureStrategy(true, activity?.applicationInfo?.packageName + ".provider"))
                .maxSelectable(1)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
        }
    }

    private fun uploadIcon() {
        // Uploads using the current user's id and token.
        val requestUploadIcon = RequesterUploadIcon()
        requestUploadIcon.id = RespModule.loginUser.userID
        requestUploadIcon.token = RespModule.loginUser.token
        requestUploadIcon.file = "$uriTempFile"
        (activity as BaseActivity).showLoadingDialog()
        requestUploadIcon.async(activity as BaseActivity, object : IRequester {
            override fun callback(response: Any?) {
                (activity as BaseActivity).dismissLoadingDialog()
                // A null response means the request failed and shows a generic toast.
                when (response) {
                    null -> {
                        toast(getString(R.string.service_failed))
                    }
                    is RequesterUploadIcon.Response -> {
                        if (response.success) {
                            // The server returns the new icon URL in data. Storing it in loginUser
                            // lets later asyncUser calls and redraws use it, and clearing
                            // uriTempFile drops the local file reference.
                            RespModule.loginUser.icon = response.data
                            uriTempFile = null
                            Glide.with(activity).load(response.data)
                                .transform(GlideCircleTransform(context)).error(R.mipmap.ic_mine_head)
                                .placeholder(R.mipmap.ic_mine_head).into(requireView().findViewById<ImageView>(R.id.iconIv))
                        } else {
                            // On failure, the server's message is shown, and the local preview and
                            // uriTempFile stay as they were.
                            toast(response.msg)
                        }
                    }
                }
            }
        })
    }


}
