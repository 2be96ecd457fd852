/*
 * Checks the e-signature screen for a seeded personal account, and for a company that
 * authenticates, is approved, then applies for a new seal. seal() reads the bitmap in signIv,
 * which stays null until an image is loaded, so each wait asks for a non-null one. The company
 * test first runs the whole authentication flow through MineScreens, then has the backend approve
 * it, before the signature entry opens the company form of the screen.
 */
package cn.dormevan.markdriver.mine

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.mine.MineScreens.click
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.mine.auth.CAuthActivity
import cn.dormevan.markdriver.mine.signature.CApplyActivity
import cn.dormevan.markdriver.mine.signature.SignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J58 the e-signature seal (personal, company) and J59 applying for a company seal. */
@RunWith(RobolectricTestRunner::class)
class SealTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /**
     * Null when signIv has no drawable, or one that is not a BitmapDrawable.
     */
    private fun seal(s: Activity): Bitmap? = (s.findViewById<ImageView>(R.id.signIv).drawable as? BitmapDrawable)?.bitmap

    @Test
    fun seededAccountViewsItsPersonalSeal() {
        val main = Screens.login()
        click(MineScreens.mine(main), R.id.signatureTv)
        val s = Screens.next<SignatureActivity>()
        assertEquals("电子签章(个人)", text(s, R.id.titleView))
        // The personal seal offers no re-apply button.
        assertEquals(View.GONE, s.findViewById<View>(R.id.reApplyBt).visibility)
        Screens.waitUntil("the seal") { seal(s) != null }
        // The loaded personal seal is 240 pixels wide.
        assertEquals(240, seal(s)!!.width)
    }

    @Test
    fun companyAppliesForItsSeal() {
        // Only write permission is granted here, before the picker flow below runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Screens.register("13900000021")
        val c = MineScreens.role<CAuthActivity>(main, R.id.companyCV)
        val a = c.get()
        a.findViewById<View>(R.id.typeTv).performClick()
        // Takes item 0 of the type dialog. The other fields are filled straight away, without the
        // per-field toasts that AuthTest checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        a.findViewById<EditText>(R.id.cNameTv).setText("青岛冷链物流")
        a.findViewById<EditText>(R.id.cBossTv).setText("王强")
        a.findViewById<EditText>(R.id.cCodeTv).setText("91370200MA3C123456")
        a.findViewById<View>(R.id.licenceFL).performClick()
        MineScreens.pick(a, "licence.png")
        a.findViewById<View>(R.id.cIconFL).performClick()
        MineScreens.pick(a, "door.png")
        MineScreens.submitted(c)
        // Approval with an empty reason is what makes the signature entry open the company
        // version.
        Screens.backend!!.review("13900000021", true, "")

        click(MineScreens.mine(main), R.id.signatureTv)
        val s = Screens.next<SignatureActivity>()
        assertEquals("电子签章(公司)", text(s, R.id.titleView))
        Screens.waitUntil("the company seal") { seal(s) != null }
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.reApplyBt).visibility)
        // Kept so the new seal can be told from this one by identity.
        val before = seal(s)
        s.findViewById<View>(R.id.reApplyBt).performClick()
        // The apply screen is started for a result from s; this same intent is returned to s
        // below.
        val request = shadowOf(s).nextStartedActivityForResult.intent
        val apply = Screens.next<CApplyActivity>()
        assertEquals("电子签章(公司)", text(apply, R.id.titleView))
        apply.findViewById<View>(R.id.applyBt).performClick()
        // The apply form checks hEt first and dEt second, one toast each.
        Screens.waitToast("请输入横向文")
        apply.findViewById<EditText>(R.id.hEt).setText("合同专用章")
        apply.findViewById<View>(R.id.applyBt).performClick()
        Screens.waitToast("请输入下弦文")
        apply.findViewById<EditText>(R.id.dEt).setText("3702000001")
        apply.findViewById<View>(R.id.applyBt).performClick()
        Screens.waitUntil("the application sent") { apply.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(apply).resultCode)

        // After the result, re-apply hides at once and the seal reloads as a different bitmap.
        shadowOf(s).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals(View.GONE, s.findViewById<View>(R.id.reApplyBt).visibility)
        Screens.waitUntil("the new seal") { seal(s) != null && seal(s) !== before }

        click(MineScreens.mine(main), R.id.signatureTv) // the server now counts the seal as applied for
        assertEquals(View.GONE, Screens.next<SignatureActivity>().findViewById<View>(R.id.reApplyBt).visibility)
    }
}
