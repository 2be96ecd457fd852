package cn.dormevan.markdriver.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.mine.settings.SetPayPwdActivity
import cn.dormevan.markdriver.mine.wallet.WalletActivity
import cn.dormevan.markdriver.order.OrderListFragment
import cn.dormevan.markdriver.order.PayCodeSheet
import cn.dormevan.markdriver.order.PayResultActivity
import cn.dormevan.markdriver.order.SocialOrderDetailActivity
import cn.dormevan.markdriver.order.SpecialOrderDetailActivity
import cn.dormevan.markdriver.order.SubmitOrderActivity
import cn.dormevan.markdriver.orders.OrderScreens
import cn.dormevan.markdriver.release.Forms.payWith
import cn.dormevan.markdriver.Screens.started
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.release.Forms.typePassword
import cn.dormevan.markdriver.release.Forms.v
import cn.dormevan.markdriver.view.OrderPriceDialog
import cn.dormevan.markdriver.view.PaymentDialog
import cn.dormevan.markdriver.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** J36–J42 and J6/J8: paying orders by balance, Alipay, WeChat and a friend's QR code, and the result screen. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
    }


    /** Logs in and opens the detail screen of seeded order [id], once its options show. */
    private fun <T : Activity> detail(cls: Class<T>, id: String, option: Int, label: String): T {
        Screens.login()
        val d = Screens.launch<T>(Intent(app, cls).putExtra("order_id", id))
        Screens.waitUntil("the option $label") { d.v<TextView>(option).let { it.isShown && it.text == label } }
        return d
    }

    private fun balance(): String {
        val w = Screens.launch<Activity>(Intent(app, WalletActivity::class.java))
        Screens.waitUntil("the balance") { text(w, R.id.balanceTv).isNotEmpty() }
        return text(w, R.id.balanceTv)
    }

    private fun pay() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.payBt).performClick()

    /** J36 + J38 + J42: a guarantee for a social order, amount typed by the user, paid from the balance. */
    @Test
    fun guaranteePaySocialOrderFromDetail() {
        val d = detail(SocialOrderDetailActivity::class.java, "104", R.id.option1Tv, "担保支付")
        d.v<View>(R.id.option1Tv).performClick()
        payWith("账户余额")
        val price = ShadowDialog.getLatestDialog()
        assertEquals("账户余额", price.findViewById<TextView>(R.id.pmTv).text.toString())
        // a lone point typed first reads "0."; an amount typed, then cleared, is not paid
        val payEt = price.findViewById<EditText>(R.id.payEt)
        payEt.text.append(".")
        assertEquals("0.", payEt.text.toString())
        payEt.setText("800")
        payEt.setText("")
        pay()
        Screens.waitToast("请输入价格")
        // a third decimal typed is cut back, and the amount paid is the one shown
        price.findViewById<EditText>(R.id.payEt).setText("800.55")
        price.findViewById<EditText>(R.id.payEt).text.append("9")
        assertEquals("800.55", price.findViewById<EditText>(R.id.payEt).text.toString())
        pay()
        assertEquals("¥800.55", typePassword("123456"))
        val result = started(PayResultActivity::class.java)
        assertEquals(817, shadowOf(d).nextStartedActivityForResult.requestCode)
        val r = Screens.launch<Activity>(result)
        assertTrue(Screens.visibleTexts(r).containsAll(listOf("订单支付", "支付成功", "800.55", "账户余额")))
        r.v<View>(R.id.finishBt).performClick()
        assertTrue(r.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("4199.45", balance())
    }

    /** J37 + J38 from the detail screen: the fee dialog, a wrong password, then the right one; the order moves on. */
    @Test
    fun paySpecialOrderFromDetail() {
        val d = detail(SpecialOrderDetailActivity::class.java, "112", R.id.option4Tv, "付款")
        d.v<View>(R.id.option4Tv).performClick()
        payWith("账户余额")
        val fees = ShadowDialog.getLatestDialog() as OrderPriceDialog
        val due = d.orderObj!!.costInfo.due
        assertEquals(String.format("%.2f", due.toDouble()), fees.findViewById<TextView>(R.id.opTv).text.toString())
        // 订单费用: freight, service fee (货到付款), total; then the unpaid 补充收支 and its note
        assertEquals(6, fees.findViewById<RecyclerView>(R.id.payRv).adapter.itemCount)
        assertTrue(fees.findViewById<TextView>(R.id.remindTv).let { it.isShown && it.text.contains(d.orderObj!!.orderInfo.orderNo) })
        pay()
        typePassword("654321")
        Screens.waitToast("支付密码错误")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pwdEt).setText("")
        typePassword("123456")
        val result = started(PayResultActivity::class.java)
        assertEquals(due, result.getStringExtra("price"))
        val r = Screens.launch<Activity>(result)
        assertEquals(Activity.RESULT_OK, shadowOf(r).resultCode)
        assertEquals(String.format("%.2f", 5000 - due.toDouble()), balance())
        d.refreshData()
        Screens.waitUntil("the paid order") { d.orderObj!!.orderInfo.payable == "0" && !d.v<View>(R.id.option4Tv).isShown }
    }

    /** J37 + J38 from the list (我的订单, 待支付 tab of the special orders) → J42 through the list's handler. */
    @Test
    fun paySpecialOrderFromList() {
        Screens.login()
        val orders = Screens.launch<OrderActivity>(Intent(app, OrderActivity::class.java).putExtra("flag", 1))
        val rows = Screens.run {
            var list: RecyclerView? = null
            waitUntil("the unpaid special orders") {
                list = orders.fragments[1].childFragmentManager.fragments.filterIsInstance<OrderListFragment>()
                        .firstOrNull { it.arguments!!.getInt("state") == 2 && it.view != null }?.view?.findViewById(R.id.recyclerView)
                list?.childCount == 1
            }
            list!!
        }
        val row = rows.getChildAt(0)
        row.findViewById<View>(R.id.option3Tv).performClick()
        payWith("账户余额")
        pay()
        val shown = typePassword("123456")
        val result = started(PayResultActivity::class.java)
        assertEquals("¥" + String.format("%.2f", result.getStringExtra("price")!!.toDouble()), shown)
        assertEquals("109", result.getStringExtra("order_id"))
        assertEquals("账户余额", result.getStringExtra("model"))
        assertNull(RespModule.payObj)
    }

    /** J25 + J42: confirming a new special order (nothing to confirm while its detail failed), paying the due amount by balance, then on to its detail. */
    @Test
    fun confirmAndPayNewSpecialOrder() {
        Screens.login()
        OrderScreens.offline {
            val failed = Screens.launch<SubmitOrderActivity>(Intent(app, SubmitOrderActivity::class.java).putExtra("order_id", "109"))
            Screens.waitToast("服务器连接失败,请稍后重试")
            failed.v<View>(R.id.confirmTv).performClick()
            assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        }
        val s = Screens.launch<SubmitOrderActivity>(Intent(app, SubmitOrderActivity::class.java).putExtra("order_id", "109"))
        Screens.waitUntil("the order summary") { text(s, R.id.orderStateTv) == "待支付" }
        assertEquals("余额支付", text(s, R.id.zffsTv))
        s.v<View>(R.id.paymentModelFl).performClick()
        payWith("支付宝")
        s.v<View>(R.id.paymentModelFl).performClick()
        payWith("账户余额")
        assertEquals("账户余额", text(s, R.id.zffsTv))
        s.v<View>(R.id.confirmTv).performClick()
        assertEquals("账户余额", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.pmTv).text.toString())
        pay()
        val due = s.orderObj!!.costInfo.due
        assertEquals("¥" + String.format("%.2f", due.toDouble()), typePassword("123456"))
        val result = started(PayResultActivity::class.java)
        assertTrue(s.isFinishing)
        assertEquals(due, result.getStringExtra("price"))
        val r = Screens.launch<Activity>(result)
        r.v<View>(R.id.finishBt).performClick()
        val d = Screens.launch<Activity>(started(SpecialOrderDetailActivity::class.java))
        Screens.waitUntil("the paid order") { text(d, R.id.orderStateTv) == "待接单" }
    }

    /** J36 + J39: a guarantee paid by Alipay; the served SDK answers unpaid and the screen says so. */
    @Test
    fun alipayAnswersUnpaid() {
        val d = detail(SocialOrderDetailActivity::class.java, "104", R.id.option1Tv, "担保支付")
        d.v<View>(R.id.option1Tv).performClick()
        payWith("支付宝")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.payEt).setText("500")
        pay()
        Screens.waitUntil("Alipay's answer", 60000) { ShadowToast.showedToast("支付失败") }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** J40 + J6 + J8: WeChat's answer comes back through WXPayEntryActivity to the screen that paid. */
    @Test
    fun wechatAnswerReachesThePayingScreen() {
        val d = detail(SpecialOrderDetailActivity::class.java, "109", R.id.option3Tv, "付款")
        fun payByWechat() {
            d.v<View>(R.id.option3Tv).performClick()
            payWith("微信")
            pay()
            Screens.waitUntil("the WeChat request") { RespModule.payHandler === d.mHandler }
        }
        payByWechat()
        wechatAnswers(-2)
        Screens.waitUntil("the failure text") { ShadowToast.showedToast("支付失败!") }
        // J8: the screens registered for the pay-result broadcast hear it too
        Screens.waitUntil("the broadcast") { ShadowToast.showedToast("支付结果回调") }
        payResultReaches(d)
        assertTrue(ShadowToast.showedToast("支付失败"))
        assertNull(RespModule.payHandler)
        assertNull(shadowOf(app).nextStartedActivity)

        // a paid answer: the handler opens the result screen
        payByWechat()
        d.v<TextView>(R.id.orderStateTv).text = ""
        wechatAnswers(0)
        val result = started(PayResultActivity::class.java)
        assertEquals("微信支付", result.getStringExtra("model"))
        payResultReaches(d)
        Screens.waitUntil("the reload the broadcast asks for") { text(d, R.id.orderStateTv) == "待支付" }
    }

    /**
     * Android hands a registered receiver the activity that registered it; Robolectric hands it the base context.
     * So the pay-result broadcast the app sent last is delivered to [a]'s receiver as Android does.
     */
    private fun payResultReaches(a: Activity) {
        val sent = broadcasts.last()
        ReflectionHelpers.getField<BroadcastReceiver>(a, "wxPayBroadCastReceiver").onReceive(a, sent)
    }

    /** The pay-result broadcasts the app sent. */
    private val broadcasts = ArrayList<Intent>()

    /** Starts WXPayEntryActivity the way WeChat does after a payment, answering [errCode]. */
    private fun wechatAnswers(errCode: Int) {
        if (broadcasts.isEmpty()) app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { broadcasts.add(i) }
        }, IntentFilter(WxPayBroadCastReceiver.WX_PAY_INTENT_FILTER))
        val before = broadcasts.size
        val content = "weixin://sendresp?appid=wx"
        val extras = Bundle().apply {
            PayResp().apply { this.errCode = errCode; prepayId = "wx1" }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
            putString("_mmessage_content", content)
            putInt("_mmessage_sdkVersion", 0x28000000)
            putString("_mmessage_appPackage", "com.tencent.mm")
            putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
            putInt("_wxapi_command_type", 5)
        }
        val entry = Screens.launch<Activity>(Intent(app, WXPayEntryActivity::class.java).putExtras(extras))
        assertTrue(entry.isFinishing)
        Screens.waitUntil("the pay-result broadcast") { broadcasts.size > before }
    }

    /** J41: a friend pays by scanning the Alipay or WeChat code of the order. */
    @Test
    fun friendPaysByQrCode() {
        val d = detail(SpecialOrderDetailActivity::class.java, "109", R.id.option2Tv, "朋友代付")
        for ((name, hint) in listOf("支付宝" to "请使用支付宝扫码支付", "微信" to "请使用微信扫码支付")) {
            d.v<View>(R.id.option2Tv).performClick()
            val rows = (ShadowDialog.getLatestDialog() as PaymentDialog).findViewById<RecyclerView>(R.id.payRV)
            Screens.waitUntil("the modes") { rows.childCount == 2 }
            payWith(name)
            val sheet = ShadowDialog.getLatestDialog() as PayCodeSheet
            assertEquals(hint, sheet.findViewById<TextView>(R.id.remindTv).text.toString())
            val code = sheet.findViewById<ImageView>(R.id.codeIv)
            Screens.waitUntil("the QR code") { (code.drawable as? BitmapDrawable)?.bitmap != null }
            assertEquals(code.drawable.intrinsicWidth, code.drawable.intrinsicHeight)
            d.v<TextView>(R.id.orderStateTv).text = ""
            sheet.findViewById<View>(R.id.confirmBt).performClick()
            assertTrue(!sheet.isShowing)
            Screens.waitUntil("the reload") { text(d, R.id.orderStateTv) == "待支付" }
        }
    }

    /** J38: without a pay password the balance payment leads to setting one. */
    @Test
    fun balanceWithoutPayPasswordLeadsToSettingIt() {
        val d = detail(SpecialOrderDetailActivity::class.java, "109", R.id.option3Tv, "付款")
        RespModule.loginUser.hasPayPwd = false
        d.v<View>(R.id.option3Tv).performClick()
        payWith("账户余额")
        pay()
        Screens.waitToast("您还没有设置支付密码,请先设置支付密码")
        assertNotNull(started(SetPayPwdActivity::class.java))
    }
}
