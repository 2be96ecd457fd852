/*
 * Robolectric tests that drive the personal center's wallet, recharge, balance details, points,
 * settings and pay-password screens through their views, then check what those screens show, toast
 * or start. Mine opens the personal center after a login and follows its entries. Each test moves
 * from screen to screen by reading the intent the last screen started and launching it through
 * Screens. Backend answers arrive later, so the tests poll with Screens.waitUntil or waitToast.
 * Toasts, dialogs and started activities are read through Robolectric shadows, and ShadowToast is
 * reset where an earlier toast could match.
 */
package cn.dormevan.markdriver.wallet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.MarkItemActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.MineScreens
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.mine.PointListActivity
import cn.dormevan.markdriver.mine.VerifyActivity
import cn.dormevan.markdriver.mine.settings.SetPayPwdActivity
import cn.dormevan.markdriver.mine.settings.SettingActivity
import cn.dormevan.markdriver.mine.wallet.FinanceActivity
import cn.dormevan.markdriver.mine.wallet.RechargeResultActivity
import cn.dormevan.markdriver.mine.wallet.RechargeActivity
import cn.dormevan.markdriver.mine.wallet.WalletActivity
import cn.dormevan.markdriver.service.RequesterBalancePay
import cn.dormevan.markdriver.wxapi.WXPayEntryActivity
import cn.quavobex.alib.network.IRequester
import com.tencent.mm.opensdk.modelpay.PayResp
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** Support for the wallet and invoice tests: the personal center after login, its entries, rows of a list. */
object Mine {
    /**
     * The default argument is evaluated on every call, so each call without one runs
     * Screens.login() again. Pass the activity from Screens.register to open another account's
     * center.
     */
    fun open(main: MainActivity = Screens.login()): View = MineScreens.mine(main)

    /** Taps entry [id] of the personal center and starts the screen it asked for. */
    fun <T : Activity> entry(id: Int): T {
        // Screens.next returns the activity this click started. T is erased, so a wrong T fails
        // with a ClassCastException where the caller uses the result, not here.
        open().findViewById<View>(id).performClick()
        return Screens.next()
    }

    /**
     * childCount counts only rows that are laid out, so a list taller than the screen would lose
     * rows here. The class's h2000dp qualifier gives these lists room for all of theirs.
     */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map(list::getChildAt)
}

/** J60 wallet, J61 recharge, J62 balance details, J63 points, J72 settings, J73 pay password. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class WalletTest {
    /**
     * A getter, read anew on each use, so it always gives the application Robolectric set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /** 我的 → 钱包 (started for a result, as the personal center does); waits for the balance. */
    private fun wallet(): WalletActivity {
        val mine = Mine.open()
        mine.findViewById<View>(R.id.walletLL).performClick()
        val request = shadowOf(mine.context as Activity).nextStartedActivityForResult
        // Only the lower 16 bits are compared. A request started from a support fragment carries
        // (fragment index + 1) shl 16 on top of its own code, and masking that brings it back to
        // 2456.
        assertEquals(2456, request.requestCode and 0xffff)
        val wallet = Screens.launch<WalletActivity>(request.intent)
        // The balance text stays empty until the wallet has its answer, so callers can read the
        // balance as soon as this returns.
        Screens.waitUntil("the balance") { text(wallet, R.id.balanceTv).isNotEmpty() }
        return wallet
    }

    @Test
    fun walletShowsBalanceAndReloadsAfterRecharge() {
        val wallet = wallet()
        assertEquals("5000.00", text(wallet, R.id.balanceTv))
        wallet.findViewById<View>(R.id.rechargeBt).performClick()
        val recharge = shadowOf(wallet).nextStartedActivityForResult
        assertEquals(RechargeActivity::class.java.name, recharge.intent.component!!.className)
        // Blanking the balance makes the next wait prove a reload after the result; otherwise the
        // old 5000.00 would pass at once.
        wallet.findViewById<TextView>(R.id.balanceTv).text = ""
        // Delivers RESULT_OK for the recharge request, as RechargeActivity does after the paid
        // WeChat recharge in the test below.
        shadowOf(wallet).receiveResult(recharge.intent, Activity.RESULT_OK, null)
        Screens.waitUntil("the balance again") { text(wallet, R.id.balanceTv) == "5000.00" }
        // The wallet hands an OK result on to the personal center that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).resultCode)
        wallet.findViewById<View>(R.id.rightTv).performClick()
        // The details screen is started without a result, so the test takes it from the
        // application's queue of started activities.
        assertEquals(FinanceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun walletWithoutAccountRefusesRecharge() {
        // A newly registered number with no account data, so loading the wallet ends in a toast
        // instead of a balance.
        val mine = Mine.open(Screens.register("13700000001"))
        mine.findViewById<View>(R.id.walletLL).performClick()
        val wallet = Screens.launch<WalletActivity>(shadowOf(mine.context as Activity).nextStartedActivityForResult.intent)
        Screens.waitToast("您的账号没有账户信息,请联系管理员")
        wallet.findViewById<View>(R.id.rechargeBt).performClick()
        // The recharge click words its refusal differently from the loading toast, so this check
        // comes from the click, not the load.
        assertEquals("您的账号尚无账户信息,请联系管理员", ShadowToast.getTextOfLatestToast())
        // generateSequence drains the started activities until the shadow gives null, and none of
        // them may be the recharge screen.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == RechargeActivity::class.java.name })
    }

    @Test
    fun rechargeChecksInputAndShowsTheUnpaidAnswer() {
        val wallet = wallet()
        wallet.findViewById<View>(R.id.rechargeBt).performClick()
        val recharge = Screens.launch<RechargeActivity>(shadowOf(wallet).nextStartedActivityForResult.intent)
        val amount = recharge.findViewById<EditText>(R.id.rechargeEt)
        val button = recharge.findViewById<View>(R.id.rechargeBt)
        button.performClick()
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast())
        amount.setText("100.567")
        // The field keeps two decimals and cuts the rest without rounding: 100.567 becomes 100.56,
        // the amount the pay dialog shows below.
        assertEquals("100.56", amount.text.toString())
        button.performClick()
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast())

        val methods = recharge.findViewById<RecyclerView>(R.id.payRV)
        fun pay(row: Int, name: String) {
            Mine.rows(methods)[row].performClick()
            // Idles the main looper so the row's selection is handled before the recharge button
            // reads it.
            shadowOf(Looper.getMainLooper()).idle()
            button.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("¥ 100.56", dialog.findViewById<TextView>(R.id.opTv).text.toString())
            assertEquals(name, dialog.findViewById<TextView>(R.id.pmTv).text.toString())
            // Reset so that a later waitToast can match only a toast shown by this payment.
            ShadowToast.reset()
            dialog.findViewById<View>(R.id.payBt).performClick()
        }
        // Row 0 is Alipay, and its attempt ends with the failure toast; row 1 is WeChat.
        pay(0, "支付宝")
        Screens.waitToast("支付失败!")
        pay(1, "微信")
        // A WeChat attempt shows no toast by itself. The test waits until RespModule.payHandler is
        // set before handing WeChat's answer to the entry activity.
        Screens.waitUntil("the WeChat order") { RespModule.payHandler != null }
        assertEquals(0, ShadowToast.shownToastCount())
        // WeChat answers through its entry activity: cancelled.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = -2 })
        Screens.waitUntil("the WeChat failure") { ShadowToast.showedToast("支付失败!") }
        assertFalse(recharge.isFinishing)
        // Paid (WeChat's own answer, here the test's): the result screen, and OK for the wallet.
        pay(1, "微信")
        Screens.waitUntil("the WeChat order") { RespModule.payHandler != null }
        // errCode 0 is WeChat's success code. The recharge then finishes with RESULT_OK and opens
        // the result screen with the amount and the method.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = 0 })
        Screens.waitUntil("the result screen") { recharge.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).resultCode)
        val result = Screens.next<RechargeResultActivity>()
        assertEquals(listOf("100.56", "微信"), listOf(text(result, R.id.priceTv), text(result, R.id.modelTv)))
    }

    /** The month labels of the seeded records, [days] days old, newest first. */
    private fun months(vararg days: Int) =
        days.map { SimpleDateFormat("yyyy年MM月").format(Date(System.currentTimeMillis() - it * 24 * 3600 * 1000L)) }.distinct()

    @Test
    fun balanceDetailsGroupByMonth() {
        val wallet = wallet()
        wallet.findViewById<View>(R.id.rightTv).performClick()
        val fin = Screens.next<FinanceActivity>()
        val list = fin.findViewById<RecyclerView>(R.id.finRv)
        Screens.waitUntil("the transactions") { list.childCount > 0 }
        val rows = Mine.rows(list)
        // Headers are the rows with a date field. months turns the seeded ages into labels and
        // drops repeats. On the 25th, for example, records 3, 9, 20 and 21 days old fall in the
        // current month and the 30-day one in the previous month, which gives two headers.
        assertEquals(months(3, 9, 20, 21, 30), rows.filter { it.findViewById<View>(R.id.dateTv) != null }.map { text(it, R.id.dateTv) })
        val cells = rows.filter { it.findViewById<View>(R.id.titleTv) != null }
        // The cells come newest first: three order payments shown as minus amounts, then two
        // credits, the oldest being the account recharge checked below.
        assertEquals(listOf("-1500.00", "-2200.00", "-3200.00", "+5000.00", "+3000.00"), cells.map { text(it, R.id.priceTv) })
        assertTrue(text(cells[0], R.id.titleTv).startsWith("订单"))
        assertEquals("账户充值", text(cells[4], R.id.titleTv))
    }

    @Test
    fun pointsListNewestFirstUnderMonthHeaders() {
        val points = Mine.entry<PointListActivity>(R.id.pointLl)
        // The total matches the four seeded entries: 10 + 20 + 50 + 100 = 180.
        assertEquals("180", text(points, R.id.pointNumTv))
        val list = points.findViewById<RecyclerView>(R.id.pointRv)
        Screens.waitUntil("the points") { list.childCount > 0 }
        val rows = Mine.rows(list)
        val entries = rows.filter { it.findViewById<View>(R.id.contentTv) != null }
        assertEquals(listOf("每日登录", "订单完成奖励", "完成身份认证", "注册奖励"), entries.map { text(it, R.id.contentTv) })
        assertEquals(listOf("+ 10", "+ 20", "+ 50", "+ 100"), entries.map { text(it, R.id.pointTv) })
        // Every row without a content field is a month header. Subtracting the entries leaves the
        // headers in list order.
        assertEquals(months(2, 19, 80, 90), (rows - entries.toSet()).map { text(it, R.id.timeTv) })
    }

    @Test
    fun settingsShowVersionClearCacheAndOpenEntries() {
        // The file holds 3 × 1024 bytes and is written before the settings open, which show the
        // cache size in KB to two decimals: 3.00KB.
        val cached = File(app.cacheDir, "img/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024)) }
        val settings = Mine.entry<SettingActivity>(R.id.settingTv)
        assertEquals("v1.0.0", text(settings, R.id.versionTv))
        assertEquals("3.00KB", text(settings, R.id.cacheSizeTv))
        settings.findViewById<View>(R.id.clearCacheRl).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("您是否确认清除缓存？", dialog.findViewById<TextView>(R.id.remindTv).text.toString())
        val io = ArrayList<Runnable>() // the cleanup, held until the screen has been looked at
        // Every task sent to the io scheduler is stored in io instead of running, so the cleanup
        // waits until the test starts it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { io.add(it) } }
        dialog.findViewById<View>(R.id.confirmTv).performClick()
        // The confirm click has already handed its task to the held scheduler, so resetting here
        // lets any later io work run normally.
        RxJavaPlugins.reset()
        // Runs the main-thread side of the confirm click, so the loading dialog is up before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cached.exists()) // not cleaned on the main thread, which shows the loading dialog meanwhile
        assertTrue((settings.supportFragmentManager.findFragmentByTag(BaseActivity.LOADING_DIALOG_TAG) as DialogFragment).dialog.isShowing)
        // single() fails unless exactly one task was held. Running that task on its own thread
        // leaves the main looper free to show the toast.
        Thread(io.single()).start()
        Screens.waitToast("清除成功")
        assertFalse(cached.exists())
        // After the cleanup the cache measures 0 bytes, shown as 0.00KB.
        assertEquals("0.00KB", text(settings, R.id.cacheSizeTv))

        settings.findViewById<View>(R.id.rightTv).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.dataString)
        settings.findViewById<View>(R.id.resetPwdTv).performClick()
        val verify = shadowOf(app).nextStartedActivity
        assertEquals(VerifyActivity::class.java.name, verify.component!!.className)
        // The -1 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(VerifyActivity.TYPE_RESET_LOGIN_PWD, verify.getIntExtra(BaseActivity.ARG_VERIFY_TYPE, -1))
        settings.findViewById<View>(R.id.resetPayTv).performClick()
        assertEquals(SetPayPwdActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.aboutTv).performClick()
        val about = shadowOf(app).nextStartedActivity
        assertEquals(MarkItemActivity::class.java.name, about.component!!.className)
        assertEquals("关于我们", about.getStringExtra("title"))
        assertEquals("file:///android_asset/about.html", about.getStringExtra("url"))
    }

    /** The stand-in's answer to a balance payment of 0: it checks the pay password before the amount. */
    private fun payAnswer(password: String): String {
        var answer: String? = null
        // Order 105 with an amount of 0: the message tells how far the backend's checks got, and
        // no real payment follows.
        RequesterBalancePay().apply {
            token = RespModule.loginUser.token
            user_id = RespModule.loginUser.userID
            order_id = "105"
            account_password = password
            pay_amount = "0"
        }.async(IRequester { answer = (it as RequesterBalancePay.Response).msg })
        Screens.waitUntil("the payment answer") { answer != null }
        return answer!!
    }

    @Test
    fun payPasswordSetWithCodeAndBothEntriesAlike() {
        val settings = Mine.entry<SettingActivity>(R.id.settingTv)
        settings.findViewById<View>(R.id.resetPayTv).performClick()
        val set = Screens.next<SetPayPwdActivity>()
        val phone = set.findViewById<EditText>(R.id.phoneEt)
        // The phone field is filled from the logged-in account and is disabled.
        assertEquals(Screens.PHONE, phone.text.toString())
        assertFalse(phone.isEnabled)
        // Each call fills all three fields and returns the latest toast, which is the message from
        // that click.
        fun submit(code: String, pwd: String, pwd2: String): String? {
            set.findViewById<EditText>(R.id.codeEt).setText(code)
            set.findViewById<EditText>(R.id.pwdEt).setText(pwd)
            set.findViewById<EditText>(R.id.pwd2Et).setText(pwd2)
            set.findViewById<View>(R.id.nextBt).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请输入验证码", submit("", "654321", "654321"))
        set.findViewById<View>(R.id.codeBt).performClick()
        Screens.waitToast("获取验证码成功")
        // After a successful send the code button is disabled.
        assertFalse(set.findViewById<View>(R.id.codeBt).isEnabled)
        // Reads the code the backend issued for this phone, standing in for the SMS.
        val code = Screens.backend!!.lastCode(Screens.PHONE)!!
        assertEquals("请输入密码", submit(code, "", ""))
        // Five digits are refused; the pay password must have exactly six.
        assertEquals("请设置6位数字的支付密码", submit(code, "65432", "65432"))
        assertEquals("请输入确认密码", submit(code, "654321", ""))
        assertEquals("您两次输入的支付密码不一致,请重新输入", submit(code, "654321", "654320"))
        // A mismatch also clears the confirm field.
        assertEquals("", set.findViewById<EditText>(R.id.pwd2Et).text.toString())
        // Set to false first, so the true checked after saving can only come from this screen.
        RespModule.loginUser.hasPayPwd = false
        submit(code, "654321", "654321")
        Screens.waitToast("设置成功")
        assertTrue(set.isFinishing)
        assertTrue(RespModule.loginUser.hasPayPwd)
        // The earlier pay password is now refused. The new 654321 passes the password check and
        // stops only at the empty amount.
        assertEquals("支付密码错误", payAnswer(Screens.PAY_PASSWORD))
        assertEquals("请输入价格", payAnswer("654321"))
    }
}
