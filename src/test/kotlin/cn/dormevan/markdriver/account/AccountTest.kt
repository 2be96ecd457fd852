/*
 * Drives the account screens under Robolectric as a user would, by typing into fields, tapping
 * buttons and answering permission requests, then checks toasts, started intents, RespModule
 * state, saved preferences and what the test backend recorded. backend() gives each test a fresh
 * backend, so each one starts from the seeded account. The small View extensions find controls on
 * a fragment's or activity's view. tapToast and the Screens waits keep running the main looper,
 * because network answers arrive on other threads.
 */
package cn.dormevan.markdriver.account

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.dormevan.markdriver.LoginActivity
import cn.dormevan.markdriver.LoginByCodeFragment
import cn.dormevan.markdriver.LoginByPwdFragment
import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.MarkItemActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.RegisterActivity
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.ForgotPwdActivity
import cn.dormevan.markdriver.mine.MineFragment
import cn.dormevan.markdriver.mine.VerifyActivity
import cn.dormevan.markdriver.mine.settings.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Account jobs J2–J5, J9, J11–J18, each from where the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /**
     * Defaults to a plain LoginActivity intent; pass the intent the app itself sent when its
     * extras must reach the screen.
     */
    private fun loginScreen(intent: Intent = Intent(app, LoginActivity::class.java)) = Screens.launch<LoginActivity>(intent)

    /**
     * Index 0 picks the password tab and any other index the code tab; first() throws if that
     * fragment is absent, and view!! throws if its view was not created.
     */
    private fun LoginActivity.tab(i: Int): View = supportFragmentManager.fragments
            .first { it.javaClass == (if (i == 0) LoginByPwdFragment::class.java else LoginByCodeFragment::class.java) }.view!!

    /**
     * The whole decor view, so findViewById reaches every control on the activity, not just one
     * fragment's.
     */
    private fun Activity.form(): View = window.decorView

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    private fun View.agree() { findViewById<CheckBox>(R.id.checkbox).isChecked = true }

    /** Taps [id] and waits until a toast says [text]. */
    private fun View.tapToast(id: Int, text: String) {
        // Cleared first, so a toast with the same text from an earlier step cannot satisfy the
        // wait before this tap has been answered.
        ShadowToast.reset()
        tap(id)
        Screens.waitToast(text)
    }

    /**
     * Both !! make the test fail at once if no backend is running or no code was sent to this
     * phone.
     */
    private fun code(phone: String) = Screens.backend!!.lastCode(phone)!!

    /** Aliases the app gave the push service, in order (null = alias deleted). */
    private fun aliases() = shadowOf(app).broadcastIntents
            .filter { it.action == "cn.jpush.android.intent.RECEIVE_MESSAGE" }.map { it.getStringExtra("alias") }

    /**
     * Does not wait for anything; callers follow it with Screens.started or waitToast.
     */
    private fun passwordLogin(phone: String, password: String) {
        val tab = loginScreen().tab(0)
        tab.type(R.id.nameEt, phone)
        tab.type(R.id.pwdEt, password)
        tab.agree()
        tab.tap(R.id.loginBt)
    }

    /** J11 (+J4 push alias, J9 event log). */
    @Test
    fun passwordLoginKeepsTheUserAndOpensMain() {
        val login = loginScreen()
        val tab = login.tab(0)
        tab.type(R.id.nameEt, Screens.PHONE)
        tab.type(R.id.pwdEt, "abc99999")
        tab.agree()
        // A wrong password is tried first, so the test shows a refused login leaves the form
        // usable for the retry.
        tab.tapToast(R.id.loginBt, "手机号或密码错误")
        tab.type(R.id.pwdEt, Screens.PASSWORD)
        tab.tap(R.id.loginBt)
        // started() waits until MainActivity is the next requested activity and takes its intent
        // from the queue.
        Screens.started(MainActivity::class.java)
        assertTrue(login.isFinishing)
        val user = RespModule.loginUser
        assertEquals("1001", user.userID)
        assertEquals(Screens.PHONE, user.phone)
        assertEquals("3", user.status)
        assertTrue(user.token.isNotEmpty())
        // The token is expected under "user_token" in the same "alib_cache" preferences that
        // CacheUtil.saveObject writes.
        assertEquals(user.token, app.getSharedPreferences("alib_cache", 0).getString("user_token", null))
        // Exactly one alias is expected, the phone, so a login that registered an alias twice
        // would fail here.
        assertEquals(listOf(Screens.PHONE), aliases())
        // The event id arrives after the login answer, so it is waited for instead of read at
        // once.
        Screens.waitUntil("the event log's id") { login.eventId.startsWith("EV") }
    }

    /** J12, and the new phone's password set on the screen it leads to (J15's second half). */
    @Test
    fun codeLoginOfANewPhoneOpensMainAndAsksForAPassword() {
        // Not the seeded account's phone, so this login goes down the new-user path.
        val phone = "13900139000"
        val tab = loginScreen().tab(1)
        tab.type(R.id.nameEt, phone)
        tab.tapToast(R.id.codeBt, "获取验证码成功")
        // After a code is sent, the button stays disabled for the countdown.
        assertFalse(tab.findViewById<View>(R.id.codeBt).isEnabled)
        // Always types a code that differs from the real one: if the backend sent 000000 the test
        // types 111111, otherwise 000000.
        tab.type(R.id.pwdEt, if (code(phone) == "000000") "111111" else "000000")
        tab.agree()
        tab.tapToast(R.id.loginBt, "验证码错误或已失效")
        tab.type(R.id.pwdEt, code(phone))
        tab.tap(R.id.loginBt)
        // ForgotPwdActivity is requested before MainActivity: started() takes the first, and the
        // next queued intent is checked to be MainActivity.
        val set = Screens.launch<ForgotPwdActivity>(Screens.started(ForgotPwdActivity::class.java))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(phone, set.intent.getStringExtra("phone"))
        assertEquals(phone, RespModule.loginUser.phone)
        set.form().type(R.id.pwdEt, "new12345")
        set.form().type(R.id.confirmPwdEt, "new12345")
        set.form().tapToast(R.id.resetPwdBt, "密码设置成功！")
        assertTrue(set.isFinishing)

        // Logging in with the password just set proves the backend stored it for this phone.
        passwordLogin(phone, "new12345")
        Screens.started(MainActivity::class.java)
    }

    /** J14 with two phones: the registered one is refused, the new one is registered and logged in. */
    @Test
    fun registerANewPhoneLogsItIn() {
        val login = loginScreen()
        login.form().tap(R.id.registerBt)
        // Register is opened for a result; the intent kept here is handed back at the end to see
        // the login screen react to RESULT_OK.
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        val reg = Screens.launch<RegisterActivity>(started.intent)
        val form = reg.form()
        form.type(R.id.phoneEt, Screens.PHONE)
        form.tapToast(R.id.codeBt, "获取验证码成功")
        form.type(R.id.codeEt, code(Screens.PHONE))
        form.type(R.id.pwdEt, "abc123")
        form.type(R.id.pwd2Et, "abc124")
        form.agree()
        form.tapToast(R.id.nextBt, "您两次输入的密码不一致,请重新输入")
        // A mismatched confirmation clears the second password field.
        assertEquals("", form.findViewById<EditText>(R.id.pwd2Et).text.toString())
        form.type(R.id.pwd2Et, "abc123")
        // The seeded phone is refused at the last step, after all form checks have passed.
        form.tapToast(R.id.nextBt, "该手机号已注册")

        // a second phone once the countdown lets the code button work again
        shadowOf(reg.mainLooper).idleFor(Duration.ofSeconds(60))
        // Idling the looper 60 seconds runs the whole countdown, after which the button text
        // resets and the button can be used again.
        assertEquals("重新获取", form.findViewById<TextView>(R.id.codeBt).text.toString())
        val phone = "13700137000"
        form.type(R.id.phoneEt, phone)
        form.tapToast(R.id.codeBt, "获取验证码成功")
        form.type(R.id.codeEt, code(phone))
        form.tap(R.id.nextBt)
        // The test expects tag 1 on the MainActivity intent after registering.
        assertEquals(1, Screens.started(MainActivity::class.java).getIntExtra("tag", -1))
        assertTrue(reg.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(reg).resultCode)
        assertEquals(phone, RespModule.loginUser.phone)
        assertEquals(listOf(phone), aliases())
        // Feeding RESULT_OK back to the login screen makes it finish, so Back from main cannot
        // return to login.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)
    }

    /** J15: "忘记密码?" → code check → new password; the old password no longer opens the account. */
    @Test
    fun forgottenPasswordIsResetByCode() {
        loginScreen().tab(0).tap(R.id.forgetTv)
        val verify = Screens.next<VerifyActivity>()
        assertTrue(Screens.visibleTexts(verify).contains("忘记密码"))
        verify.form().type(R.id.nameEt, Screens.PHONE)
        verify.form().tapToast(R.id.codeBt, "获取验证码成功")
        verify.form().type(R.id.pwdEt, code(Screens.PHONE))
        verify.form().tap(R.id.nextBt)
        val set = Screens.launch<ForgotPwdActivity>(Screens.started(ForgotPwdActivity::class.java))
        assertTrue(verify.isFinishing)
        // The same ForgotPwdActivity shows the reset title when reached from the forgot-password
        // path.
        assertTrue(Screens.visibleTexts(set).contains("重置登录密码"))
        set.form().type(R.id.pwdEt, "xyz98765")
        set.form().type(R.id.confirmPwdEt, "xyz98765")
        set.form().tapToast(R.id.resetPwdBt, "密码设置成功！")

        // Cleared so the next wait matches only the answer to the old-password login.
        ShadowToast.reset()
        passwordLogin(Screens.PHONE, Screens.PASSWORD)
        Screens.waitToast("手机号或密码错误")
        passwordLogin(Screens.PHONE, "xyz98765")
        Screens.started(MainActivity::class.java)
    }

    /** J16 from the login screen and from the register screen. */
    @Test
    fun agreementOpensFromLoginAndRegister() {
        val login = loginScreen()
        login.tab(0).tap(R.id.loginItem)
        // The type of Screens.next() comes from assertAgreement's parameter, so any other activity
        // makes the cast fail.
        assertAgreement(Screens.next())
        login.form().tap(R.id.registerBt)
        val reg = Screens.next<RegisterActivity>()
        assertTrue(Screens.visibleTexts(reg).contains("注册"))
        reg.form().tap(R.id.loginItem)
        assertAgreement(Screens.next())
    }

    private fun assertAgreement(page: MarkItemActivity) {
        assertTrue(Screens.visibleTexts(page).contains("注册服务协议"))
        // The agreement is a bundled asset page, checked through the last URL the WebView loaded.
        assertEquals("file:///android_asset/register_agreement.html", shadowOf(page.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
    }

    /** J13: the position found while the login screen is open goes to the backend after the first login. */
    @Test
    fun firstLoginReportsWhereTheUserIs() {
        // Permissions and a GPS fix are set before the login screen opens, since the position is
        // found while that screen is open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737; time = System.currentTimeMillis()
        })
        val login = loginScreen()
        // Running the main looper delivers the simulated location before the login starts.
        ShadowLooper.idleMainLooper()
        assertTrue(RespModule.isFirstLogin)
        ShadowToast.reset()
        val tab = login.tab(0)
        tab.type(R.id.nameEt, Screens.PHONE)
        tab.type(R.id.pwdEt, Screens.PASSWORD)
        tab.agree()
        tab.tap(R.id.loginBt)
        Screens.started(MainActivity::class.java)
        assertFalse(RespModule.isFirstLogin)
        Screens.waitUntil("the first-login report") { Screens.backend!!.firstLocation(Screens.PHONE) != null }
        // Besides the coordinates, the backend is expected to have received province, city and the
        // two codes, all as strings.
        assertEquals(mapOf("longitude" to "121.4737", "latitude" to "31.2304", "province" to "上海市", "city" to "上海市",
            "city_code" to "021", "area_code" to "310101"), Screens.backend!!.firstLocation(Screens.PHONE))
        // The report must not show any toast to the user.
        assertNull(ShadowToast.getLatestToast())
    }

    /** J3: a newer version is offered once the storage permission is granted; 立即更新 downloads it and asks to install it, and a forced one closes. */
    @Test
    fun newerVersionIsOfferedAfterStoragePermission() {
        // With the second argument "1" the dialog shows the exit button, which UpdateUtil adds
        // only for a forced update.
        Screens.backend!!.publishVersion("1.0.1", "1")
        val login = loginScreen()
        Screens.waitUntil("the storage permission request") { shadowOf(login).lastRequestedPermission != null }
        // The update offer waits for the storage permission; the request is taken here and
        // answered as granted below.
        val asked = shadowOf(login).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // UpdateUtil prepends its title text to the version label, so the label reaching it must
        // be " v1.0.1".
        assertEquals("发现新版本 v1.0.1", shadowOf(dialog).title.toString())
        assertEquals("冷链货主端首个版本", shadowOf(dialog).message.toString())
        assertEquals("退出应用", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The positive button calls updateListener, starts the download, then calls onExit because
        // the update is forced.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // onExit closes the login screen while the download continues on its own thread.
        assertTrue(login.isFinishing)
        // The download runs on a plain thread and posts the install to the main looper; waitUntil
        // keeps running that looper until the view intent appears.
        Screens.waitUntil("the installer") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The APK lands as update.apk in the app's external files dir, holding exactly the bytes
        // the backend served.
        assertEquals("markdriver update (placeholder)", File(app.getExternalFilesDir(null), "update.apk").readText())
    }

    /** J3 compares versions part by part: 1.10.0 is offered over an installed 1.9.0, on the login and the main screen. */
    @Test
    fun twoDigitVersionPartIsNewer() {
        // Compared as strings, "1.10.0" would sort before "1.9.0"; part by part, 10 is greater
        // than 9, so the newer version must be offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        Screens.backend!!.publishVersion("1.10.0", "0")
        val login = loginScreen()
        // The permission request is the first visible step of an offer, so it marks that the login
        // screen found the newer version.
        Screens.waitUntil("the login screen's update offer") { shadowOf(login).lastRequestedPermission != null }
        val main = Screens.login()
        Screens.waitUntil("the main screen's update offer") { shadowOf(main).lastRequestedPermission != null }
    }

    /** J17: the first Back on the login screen only asks for a second one (which ends the process). */
    @Test
    fun backOnLoginAsksForASecondPress() {
        val login = loginScreen()
        // Set to 0 before pressing Back, so the test starts from a known value whatever an earlier
        // test left in this shared property.
        com.cyriza.qingdaoproject.base.first_exit_time = 0
        ShadowToast.reset()
        // Down and up are both sent so the screen sees a complete Back press.
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }

    /** J18: 个人中心 → 设置 → 退出登录. */
    @Test
    fun logoutEndsTheSessionAndReturnsToLogin() {
        val main = Screens.login()
        main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first().view!!.tap(R.id.settingTv)
        val settings = Screens.next<SettingActivity>()
        settings.form().tap(R.id.exitBt)
        // The confirmation is the app's own BaseDialog, not an AlertDialog, so it is read through
        // ShadowDialog.
        val dialog = ShadowDialog.getLatestDialog() as BaseDialog
        assertEquals("是否确认登出？", dialog.findViewById<TextView>(R.id.remindTv).text.toString())
        ShadowToast.reset()
        dialog.findViewById<View>(R.id.confirmTv).performClick()
        Screens.waitToast("退出登录成功")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // CLEAR_TASK means login replaces the whole task instead of stacking on settings.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", RespModule.loginUser.userID)
        assertEquals("", RespModule.loginUser.token)
        assertTrue(RespModule.isFirstLogin)
        // The last alias broadcast carries no alias, which marks the alias as deleted.
        assertNull(aliases().last())
    }

    /** J5: the backend forgot the session; the next start goes splash → main → back to login with the phone kept. */
    @Test
    fun anExpiredSessionLeadsBackToLoginWithThePhone() {
        Screens.login()
        // Set before relaunching; the test then expects the splash to lead to MainActivity after a
        // 3-second idle.
        RespModule.isLoadFirst = false
        // A second fresh backend reloads the seed, so the token the app still holds is no longer
        // known to it.
        Screens.freshBackend()
        // Drops intents left by the earlier login, so next() picks the activity the relaunched
        // splash asks for.
        shadowOf(app).clearNextStartedActivities()
        val splash = Screens.launcher()
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(3))
        Screens.next<MainActivity>()
        val intent = Screens.started(LoginActivity::class.java)
        assertEquals(1, intent.getIntExtra("tag", -1))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(aliases().last())
        // The app's own intent is used, so its extras reach the screen and prefill the phone.
        val login = loginScreen(intent)
        assertEquals(Screens.PHONE, login.tab(0).findViewById<EditText>(R.id.nameEt).text.toString())
        assertEquals("", RespModule.loginUser.userID)
    }

    /** J2's other branches: permissions refused, and no network. */
    @Test
    fun splashExplainsRefusedPermissionsAndStopsWithoutNetwork() {
        val splash = Screens.launcher()
        // Read without waiting: the splash asks for its permissions while it is being set up.
        val asked = shadowOf(splash).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("本app需要定位权限,请授予定位权限!", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(splash.isFinishing)

        // No active network info makes the next launch treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = Screens.launcher()
        assertEquals("您的网络不可用,请检查网络!", ShadowToast.getTextOfLatestToast())
        assertTrue(offline.isFinishing)
    }

    /** Each form's checks, in the order the code makes them, with its own texts. */
    @Test
    fun formsRefuseIncompleteInput() {
        val login = loginScreen()
        val pwd = login.tab(0)
        pwd.tapToast(R.id.loginBt, "请输入正确的手机号")
        pwd.type(R.id.nameEt, Screens.PHONE)
        pwd.tapToast(R.id.loginBt, "请输入密码")
        pwd.type(R.id.pwdEt, Screens.PASSWORD)
        pwd.tapToast(R.id.loginBt, "请先阅读并同意冷链马甲协议")

        val byCode = login.tab(1)
        // Ten digits, one short of a phone number, so the format check rejects it.
        byCode.type(R.id.nameEt, "1380013800")
        byCode.tapToast(R.id.codeBt, "请输入正确的手机号")
        // The code tab's login button checks the phone format before anything else.
        byCode.tapToast(R.id.loginBt, "请输入正确的手机号")
        byCode.type(R.id.nameEt, Screens.PHONE)
        byCode.tapToast(R.id.loginBt, "请输入验证码")
        byCode.type(R.id.pwdEt, "123456")
        byCode.tapToast(R.id.loginBt, "请先阅读并同意冷链马甲协议")

        login.form().tap(R.id.registerBt)
        val reg = Screens.next<RegisterActivity>().form()
        reg.tapToast(R.id.nextBt, "请输入正确的手机号")
        reg.type(R.id.phoneEt, "13700137000")
        reg.tapToast(R.id.nextBt, "请输入验证码")
        reg.type(R.id.codeEt, "123456")
        reg.tapToast(R.id.nextBt, "请输入密码")
        // Seven letters fit the length range but contain no digit, so the password rule rejects
        // them.
        reg.type(R.id.pwdEt, "abcdefg")
        reg.tapToast(R.id.nextBt, "请设置6-14位字母+数字组成的密码")
        reg.type(R.id.pwdEt, "abc123")
        reg.tapToast(R.id.nextBt, "请输入确认密码")
        reg.type(R.id.pwd2Et, "abc123")
        reg.tapToast(R.id.nextBt, "请先阅读并同意冷链马甲协议")

        // The first login screen's tab is still usable, so the forgot-password form is opened from
        // it.
        pwd.tap(R.id.forgetTv)
        val verify = Screens.next<VerifyActivity>().form()
        verify.tapToast(R.id.nextBt, "请输入手机号")
        verify.type(R.id.nameEt, "1380013800")
        // With a ten-digit phone, the next button moves on to the missing code, while the code
        // button below rejects the phone's format.
        verify.tapToast(R.id.nextBt, "请输入验证码")
        verify.tapToast(R.id.codeBt, "请输入正确的手机号")

        // Started directly with a phone extra, so the password form's checks are tested without
        // going through the code step.
        val set = Screens.launch<ForgotPwdActivity>(Intent(app, ForgotPwdActivity::class.java).putExtra("phone", Screens.PHONE)).form()
        set.tapToast(R.id.resetPwdBt, "请输入密码")
        // Six digits alone break the letters-and-digits rule.
        set.type(R.id.pwdEt, "123456")
        set.tapToast(R.id.resetPwdBt, "请设置6-14位字母+数字组成的密码")
        set.type(R.id.pwdEt, "abc123")
        set.tapToast(R.id.resetPwdBt, "请再次输入密码")
        set.type(R.id.confirmPwdEt, "abc124")
        set.tapToast(R.id.resetPwdBt, "请确认输入的密码一致！")
    }
}
