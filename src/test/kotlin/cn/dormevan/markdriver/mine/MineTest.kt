/*
 * Checks the personal-center tab for a seeded login and for a new account, then the avatar flow.
 * Entries are clicked one after another, and each started intent is read with nextStartedActivity,
 * which removes it from Robolectric's queue so the next read sees the next click's intent. The
 * avatar test runs permission, picker, crop and upload in that order, feeding each step's result
 * back with receiveResult. It ends by checking that the uploaded icon URL comes back on a profile
 * reload.
 */
package cn.dormevan.markdriver.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.home.MessageChoseActivity
import cn.dormevan.markdriver.mine.MineScreens.click
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import cn.dormevan.markdriver.mine.auth.PAuthActivity
import cn.dormevan.markdriver.mine.bill.BillOrderActivity
import cn.dormevan.markdriver.mine.location.AddressActivity
import cn.dormevan.markdriver.mine.settings.SettingActivity
import cn.dormevan.markdriver.mine.signature.SignatureActivity
import cn.dormevan.markdriver.mine.wallet.WalletActivity
import com.bumptech.glide.request.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** J53 personal-center dashboard and its auth gate, J54 avatar. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /**
     * Unlike peekNextStartedActivity, this consumes the intent, so each loop pass reads only what
     * its own click started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing was started")

    @Test
    fun dashboardShowsProfileAndOpensEntries() {
        val main = Screens.login()
        val mine = MineScreens.mine(main)
        assertEquals("张明", text(mine, R.id.nameTv))
        assertEquals("认证通过", text(mine, R.id.authStateTv))
        assertEquals("积分：180", text(mine, R.id.pointTv))
        // All three order badges are visible and read 2 for the seeded account.
        for (badge in listOf(R.id.obligationNumTv, R.id.staySignNumTv, R.id.stayEvaluateNumTv)) {
            assertEquals(View.VISIBLE, mine.findViewById<View>(badge).visibility)
            assertEquals("2", text(mine, badge))
        }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.specialOrderLL).visibility)

        // Every order entry opens OrderActivity, told apart only by the flag extra. The full order
        // list uses -1, so a missing extra, read as the default 0, would fail every entry.
        val orders = mapOf(R.id.obligationTv to 1, R.id.staySignTv to 4, R.id.stayEvaluateTv to 5, R.id.orderListTv to -1)
        for ((id, flag) in orders) {
            click(mine, id)
            val intent = started()
            assertEquals(OrderActivity::class.java.name, intent.component!!.className)
            assertEquals(flag, intent.getIntExtra("flag", 0))
        }
        // For the authenticated seeded account, the authentication entry opens PAuthActivity
        // directly, not the role choice that a new account gets.
        val entries = mapOf(R.id.addressTv to AddressActivity::class.java, R.id.authenticationTv to PAuthActivity::class.java,
            R.id.billTv to BillOrderActivity::class.java, R.id.signatureTv to SignatureActivity::class.java,
            R.id.msgTv to MessageChoseActivity::class.java, R.id.settingTv to SettingActivity::class.java)
        for ((id, cls) in entries) {
            click(mine, id)
            assertEquals(cls.name, started().component!!.className)
        }
        click(mine, R.id.pointLl)
        val points = started()
        assertEquals(PointListActivity::class.java.name, points.component!!.className)
        assertEquals(180, points.getIntExtra(BaseFragment.ARG_POINT_NUM, 0))
        click(mine, R.id.walletLL)
        // The wallet is started for a result from main, so its result is returned through main as
        // well.
        val wallet = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(WalletActivity::class.java.name, wallet.component!!.className)
        // Clearing pointTv first means the wait below can only pass on a fresh fetch, not on the
        // old text.
        mine.findViewById<TextView>(R.id.pointTv).text = ""
        shadowOf(main).receiveResult(wallet, Activity.RESULT_OK, null) // back from the wallet: the profile is fetched again
        Screens.waitUntil("the profile again") { text(mine, R.id.pointTv) == "积分：180" }
    }

    @Test
    fun newAccountIsAskedToAuthenticateFirst() {
        val main = Screens.register("13900000001")
        val mine = MineScreens.mine(main)
        assertEquals("13900000001", text(mine, R.id.nameTv))
        assertEquals("未认证", text(mine, R.id.authStateTv))
        // For an unauthenticated account the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, mine.findViewById<View>(R.id.obligationNumTv).visibility)

        for (entry in listOf(R.id.orderListTv, R.id.signatureTv)) {
            click(mine, entry)
            // A gated entry starts nothing until the remind dialog is confirmed; confirming then
            // opens the role choice.
            assertNull(shadowOf(app).peekNextStartedActivity())
            assertEquals("该功能需要先完成身份认证,是否前往认证?", MineScreens.remind())
            MineScreens.confirm()
            assertEquals(AuthenticationActivity::class.java.name, started().component!!.className)
        }
        click(mine, R.id.authenticationTv)
        assertEquals(AuthenticationActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun avatarIsPickedCroppedAndUploaded() {
        val main = Screens.login()
        val mine = MineScreens.mine(main)
        val icon = mine.findViewById<ImageView>(R.id.iconIv)

        icon.performClick() // no storage permission yet: only asked for
        // The first tap only requests WRITE_EXTERNAL_STORAGE. The grant is then applied to the
        // app, so the second tap reaches the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivityForResult.intent.action)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        icon.performClick()
        val photo = MineScreens.pick(main, "photo.png")
        // The picked image goes into a crop intent whose data must read back as the same bytes,
        // with an output width of 340.
        val crop = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        assertArrayEquals(File(photo).readBytes(), app.contentResolver.openInputStream(crop.data!!)!!.readBytes())
        assertEquals(340, crop.getIntExtra("outputX", 0))
        val out = File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        MineScreens.write(out, 0xc02020, 340) // what the crop screen saves
        // An empty Intent is enough as the crop result; what gets uploaded is the file named by
        // EXTRA_OUTPUT.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, Intent())

        // The icon URL must point at the backend's /files/ path, and its bytes must equal the
        // cropped file.
        Screens.waitUntil("the uploaded avatar") { RespModule.loginUser.icon.startsWith(Screens.backend!!.url() + "/files/") }
        assertArrayEquals(out.readBytes(), URL(RespModule.loginUser.icon).readBytes())
        // icon.tag holds Glide's request, which is complete once the avatar is shown.
        Screens.waitUntil("the avatar shown") { (icon.tag as Request).isComplete }
        val uploaded = RespModule.loginUser.icon
        // Blanking the in-memory icon and reopening the tab shows that the profile reload restores
        // the uploaded URL.
        RespModule.loginUser.icon = ""
        MineScreens.mine(main)
        assertEquals(uploaded, RespModule.loginUser.icon)
    }
}
