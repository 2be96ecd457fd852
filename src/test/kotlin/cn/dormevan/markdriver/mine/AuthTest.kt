/*
 * Walks new accounts through authentication. The role choice opens either the personal or the
 * company form, whose checks are met one toast at a time; photos come through MineScreens.pick.
 * Submitting is expected to recreate the screen in review, and the state is then read back on the
 * personal-center tab. In the rejected case, the backend rejects the record so the form can be
 * sent again. personal() is shared by two tests and returns the recreated screen, not the one it
 * filled.
 */
package cn.dormevan.markdriver.mine

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.mine.MineScreens.click
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.mine.auth.CAuthActivity
import cn.dormevan.markdriver.mine.auth.PAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J55 role choice, J56 personal and J57 company authentication, and a rejected one redone. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * A getter, so it is read anew on each use; backend() grants the storage permissions to this
     * application object.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
        // Granted up front so that tapping a photo frame goes on to the picker that
        // MineScreens.pick expects to find.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun set(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /**
     * Both forms submit with optionBt, and each missing or bad field yields its own toast.
     */
    private fun submit(a: Activity, toast: String) {
        a.findViewById<View>(R.id.optionBt).performClick()
        Screens.waitToast(toast)
    }

    /**
     * Returns what MineScreens.submitted returns: the activity after the recreate, not p.
     */
    private fun personal(main: MainActivity): PAuthActivity {
        val c = MineScreens.role<PAuthActivity>(main, R.id.personalCV)
        val p = c.get()
        assertEquals("个人认证", text(p, R.id.titleView))
        submit(p, "请输入姓名")
        set(p, R.id.nameEt, "李华")
        submit(p, "请输入身份证号码")
        set(p, R.id.idCardEt, "11010119900101")
        // A 14-digit number is rejected as malformed; the 18-digit one set next passes.
        submit(p, "请输入正确的身份证号码")
        set(p, R.id.idCardEt, "110101199001011239")
        // licenceFL starts the picker, and the chosen photo becomes visible in licenceIv.
        p.findViewById<View>(R.id.licenceFL).performClick()
        MineScreens.pick(p, "id.png")
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.licenceIv).visibility)
        MineScreens.photoShown(p, R.id.licenceIv)
        return MineScreens.submitted(c)
    }

    @Test
    fun personalAuthenticationGoesIntoReview() {
        val main = Screens.register("13900000011")
        val p = personal(main)
        assertEquals("李华", p.findViewById<EditText>(R.id.nameEt).text.toString())
        // Once in review, the name field keeps its text but is disabled.
        assertEquals(false, p.findViewById<EditText>(R.id.nameEt).isEnabled)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.licenceIv).visibility) // the uploaded photo came back

        val mine = MineScreens.mine(main)
        assertEquals("认证中", text(mine, R.id.authStateTv))
        click(mine, R.id.orderListTv)
        assertEquals("抱歉!您的身份尚在认证中,请耐心等候身份认证完成!", MineScreens.remind())
        MineScreens.confirm()
        // During review, confirming the remind dialog starts no activity.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun companyAuthenticationGoesIntoReview() {
        val main = Screens.register("13900000012")
        val c = MineScreens.role<CAuthActivity>(main, R.id.companyCV)
        val a = c.get()
        assertEquals("公司认证", text(a, R.id.titleView))
        submit(a, "请选择认证类型")
        a.findViewById<View>(R.id.typeTv).performClick()
        // Index 2 of the type dialog gives the label checked on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("专线", text(a, R.id.typeTv))
        submit(a, "请输入公司名称")
        set(a, R.id.cNameTv, "青岛冷链物流")
        submit(a, "请输入法人姓名")
        set(a, R.id.cBossTv, "王强")
        submit(a, "请输入统一社会信用编码")
        set(a, R.id.cCodeTv, "91370200MA3C123456")
        // Both photos are required, the licence first and then the door photo, each checked in
        // this order.
        submit(a, "请上传营业执照照片")
        a.findViewById<View>(R.id.licenceFL).performClick()
        MineScreens.pick(a, "licence.png")
        MineScreens.photoShown(a, R.id.licenceIv)
        submit(a, "请上传门头照照片")
        a.findViewById<View>(R.id.cIconFL).performClick()
        // A different colour from the default makes this second photo differ from the licence one.
        MineScreens.pick(a, "door.png", 0x20a040)
        MineScreens.photoShown(a, R.id.cIconIv)

        val r = MineScreens.submitted(c)
        assertEquals("专线", text(r, R.id.typeTv))
        assertEquals("青岛冷链物流", r.findViewById<EditText>(R.id.cNameTv).text.toString())
        // A record in review hides the submit button.
        assertEquals(View.GONE, r.findViewById<View>(R.id.optionBt).visibility)
        assertEquals("认证中", text(MineScreens.mine(main), R.id.authStateTv))
    }

    @Test
    fun rejectedAuthenticationCanBeRedone() {
        val main = Screens.register("13900000013")
        personal(main)
        // Rejects the record with a reason, which the form later shows in statusRemindTv.
        Screens.backend!!.review("13900000013", false, "身份证照片不清晰")

        val mine = MineScreens.mine(main)
        assertEquals("认证驳回", text(mine, R.id.authStateTv))
        click(mine, R.id.signatureTv)
        assertEquals("抱歉!您的身份认证失败,暂不能使用该功能!是否前往重新认证?", MineScreens.remind())
        MineScreens.confirm()
        // Confirming starts PAuthActivity; its controller is kept so that the recreate on submit
        // can be followed.
        val c = MineScreens.nextController<PAuthActivity>()
        val p = c.get()
        Screens.waitUntil("the rejection") { text(p, R.id.statusTv) == "认证驳回" }
        assertEquals("身份证照片不清晰", text(p, R.id.statusRemindTv))
        assertEquals(Color.parseColor("#ff7171"), p.findViewById<TextView>(R.id.statusRemindTv).currentTextColor)
        assertEquals("重新认证", text(p, R.id.optionBt))
        // On a rejected record, tapping the photo itself opens the picker, and the button text
        // asks to redo.
        p.findViewById<View>(R.id.licenceIv).performClick() // rejected: straight to the picker
        MineScreens.pick(p, "id2.png", 0x808080)
        set(p, R.id.nameEt, "李华")
        MineScreens.submitted(c)
        assertEquals("认证中", text(MineScreens.mine(main), R.id.authStateTv))
    }
}
