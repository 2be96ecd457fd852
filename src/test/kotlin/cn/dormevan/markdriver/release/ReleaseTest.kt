/*
 * Drives the order-release forms end to end under Robolectric. Each test loads the dictionaries,
 * logs in, launches a form or detail screen and fills it through the Forms helpers. It then checks
 * the validation toasts, the fee sheet and the screen opened next. open() runs dictionaries()
 * before login and launch because Forms' pickers index the lists RespModule holds.
 * Screens.waitUntil polls the asynchronous loads, and each Intent that started(...) returns is
 * launched by hand to follow the flow to its next screen.
 */
package cn.dormevan.markdriver.release

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.order.OrderListFragment
import cn.dormevan.markdriver.order.OrderModel
import cn.dormevan.markdriver.order.PriceSheet
import cn.dormevan.markdriver.order.ReleaseSocialOrderActivity
import cn.dormevan.markdriver.order.ReleaseSpecialOrderActivity
import cn.dormevan.markdriver.order.SocialOrderDetailActivity
import cn.dormevan.markdriver.order.SpecialOrderDetailActivity
import cn.dormevan.markdriver.order.SubmitOrderActivity
import cn.dormevan.markdriver.release.Forms.later
import cn.dormevan.markdriver.release.Forms.pick
import cn.dormevan.markdriver.release.Forms.pickAddress
import cn.dormevan.markdriver.release.Forms.pickTime
import cn.dormevan.markdriver.Screens.started
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.release.Forms.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** J23 social release, J24 special release with the fee estimate, J26 order again. */
@RunWith(RobolectricTestRunner::class)
class ReleaseTest {
    /**
     * A getter, so it is read on each access and reflects the application Robolectric set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, ahead of the dictionary fetch, login and launches each test does
     * itself.
     */
    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /**
     * Order matters: the dictionaries must be stored before the form starts, since its pickers
     * index them. Each pair becomes a String extra, e.g. "order_id" to "108" becomes
     * putExtra("order_id", "108").
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T {
        dictionaries()
        Screens.login()
        return Screens.launch(Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } })
    }

    /** The app's start (LoadingActivity) stores the dictionaries the forms index. */
    private fun dictionaries() {
        // Starting the launcher screen is what fetches the dictionaries. The wait only checks that
        // two of the lists are non-empty, not that every list arrived.
        Screens.launcher()
        Screens.waitUntil("the dictionaries") { RespModule.cx1List.isNotEmpty() && RespModule.zxList.isNotEmpty() }
    }

    /**
     * Tests tap release both to provoke each validation toast and, once the form passes, to move
     * on to the next screen.
     */
    private fun release(a: Activity) = a.v<View>(R.id.releaseBt).performClick()

    @Test
    fun publishSocialOrderOpensItsDetail() {
        val a = open(ReleaseSocialOrderActivity::class.java)
        pickAddress(a, R.id.fromTv, "七宝冷链仓库")
        // Only the loading address is chosen here, so release stops at the missing unloading
        // address.
        release(a)
        Screens.waitToast("请选择收货地")
        pickAddress(a, R.id.toTv, "苏州冷链物流中心")
        // The address view holds more text than the picked name; cutting the text before and after
        // it leaves just the name.
        assertEquals("七宝冷链仓库", text(a, R.id.fromAddressTv).substringAfter("七宝镇").removeSuffix("A库"))
        assertEquals(View.VISIBLE, a.v<View>(R.id.distanceLL).visibility)
        // Emptying the goods-type list makes the goods-type field fetch the list itself, which
        // pick() waits out before clicking an item.
        RespModule.hwList = ArrayList() // goods types missing (the start's fetch failed): the field fetches them
        pick(a, R.id.zxlxTv, 0); pick(a, R.id.hwlxTv, 1); pick(a, R.id.wqyqTv, 0)
        a.v<EditText>(R.id.weightEt).setText("2.345")
        a.v<EditText>(R.id.volumeEt).setText("5")
        // The weight keeps two decimals: typing 2.345 leaves 2.34, and the detail later shows that
        // same 2.34 together with the volume 5.
        assertEquals("2.34", text(a, R.id.weightEt))
        assertEquals("重泡货", text(a, R.id.densityTv))
        pick(a, R.id.cllxTv, 2)
        pickTime(a, later(2))
        pick(a, R.id.paymentTv, 1)
        a.v<CheckBox>(R.id.checkbox).isChecked = true
        release(a)
        // Opening the new order's detail also finishes the form with RESULT_OK.
        val detail = started(SocialOrderDetailActivity::class.java)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        // The detail intent is launched by hand to check that the saved order reads back as 待接单
        // with the size typed.
        val d = Screens.launch<Activity>(detail)
        Screens.waitUntil("the new order") { text(d, R.id.orderStateTv) == "待接单" }
        assertEquals("2.34吨5方", text(d, R.id.hwgmTv).replace(" ", ""))
    }

    @Test
    fun publishSpecialOrderShowsTheStandInsFees() {
        val a = open(ReleaseSpecialOrderActivity::class.java)
        pickAddress(a, R.id.addFromFL, "七宝冷链仓库")
        // Two unloading addresses are added; the confirm screen must later list both, in this
        // order.
        pickAddress(a, R.id.addToFL, "张江路88号")
        pickAddress(a, R.id.addToFL, "嘉定生鲜配送站")
        pick(a, R.id.hwlxTv, 0); pick(a, R.id.wqyqTv, 1)
        a.v<EditText>(R.id.weightEt).setText("1.5")
        a.v<EditText>(R.id.volumeEt).setText("6")
        // Picker item 1 of the receipt field asks for mailing, so release is refused until a
        // mailing address is picked.
        pick(a, R.id.yjhdTv, 1)
        release(a)
        Screens.waitToast("请选择邮寄回单地址")
        pickAddress(a, R.id.emailAdsTv, "张江路88号")
        pick(a, R.id.cllxTv, 0)
        pickTime(a, later(3))
        pick(a, R.id.paymentTv, 0)
        // A declared value makes the fee sheet show an insurance row.
        a.v<EditText>(R.id.hwbjEt).setText("1000")
        a.v<CheckBox>(R.id.checkbox).isChecked = true
        release(a)

        // the estimate's rows: freight, mailing the receipt and the insurance asked for add up to the total
        val km = text(a, R.id.distanceTv).toDouble()
        val sheet = ShadowDialog.getLatestDialog() as PriceSheet
        val fee = { id: Int -> sheet.findViewById<TextView>(id).text.toString() }
        Screens.waitUntil("the fees") { fee(R.id.totalPriceTv).isNotEmpty() }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.emailLL).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.protectLL).visibility)
        // No service-fee row appears, so the total is made only of freight, mailing and insurance.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.serviceLL).visibility)
        val total = fee(R.id.totalPriceTv)
        // Compared as doubles with 0.001 slack because each row is parsed from text. For example,
        // rows of 300.00, 10.00 and 5.00 must show a total of 315.00.
        assertEquals(total.toDouble(), fee(R.id.basePriceTv).toDouble() + fee(R.id.emailPriceTv).toDouble() + fee(R.id.protectPriceTv).toDouble(), 0.001)
        sheet.findViewById<View>(R.id.releaseBt).performClick()

        // 发车付款 → confirm the order, which the stand-in now holds with both delivery stops
        val s = Screens.launch<Activity>(started(SubmitOrderActivity::class.java))
        assertTrue(a.isFinishing)
        Screens.waitUntil("the order summary") { text(s, R.id.orderStateTv) == "待支付" }
        assertEquals(total, text(s, R.id.totalPriceTv))
        assertEquals(listOf("张江路88号", "嘉定生鲜配送站"), Screens.visibleTexts(s).filter { it == "张江路88号" || it == "嘉定生鲜配送站" })
        // Both sides go through a double and back to text, so a distance shown as "12.50" and one
        // read as 12.5 compare equal.
        assertEquals(km.toString(), text(s, R.id.distanceTv).toDouble().toString())
    }

    /** Checks that stop the special form before its fee sheet; 货到付款 leads to the order detail. */
    @Test
    fun specialReleaseRules() {
        val a = open(ReleaseSpecialOrderActivity::class.java)
        // An empty form stops at the first rule, the missing loading address.
        release(a)
        Screens.waitToast("请添加装货地")
        pickAddress(a, R.id.addFromFL, "七宝冷链仓库")
        pickAddress(a, R.id.addToFL, "杭州冷库")
        pickAddress(a, R.id.addToFL, "苏州冷链物流中心")
        release(a)
        // The route through both stops exceeds the 150 km limit that the toast names.
        Screens.waitToast("您选择的起始地超过150公里，请选择社会运力下单")
        // both stops are listed; deleting the far one brings the route back within range
        val toRv = a.v<android.support.v7.widget.RecyclerView>(R.id.toRv)
        Screens.waitUntil("the stop rows") { toRv.childCount == 2 }
        // Row 0 is deleted; the check below shows that the remaining row is the address added
        // second.
        toRv.getChildAt(0).findViewById<View>(R.id.deleteIv).performClick()
        Screens.waitUntil("one stop left") { toRv.childCount == 1 }
        assertEquals("苏州冷链物流中心", toRv.getChildAt(0).findViewById<TextView>(R.id.fromAddressTv).text.toString().substringAfter("娄葑街道").removeSuffix("2号门"))
        assertTrue(text(a, R.id.distanceTv).toDouble() < 150)
        pick(a, R.id.hwlxTv, 0); pick(a, R.id.wqyqTv, 0)
        a.v<EditText>(R.id.weightEt).setText("1")
        a.v<EditText>(R.id.volumeEt).setText("2")
        pick(a, R.id.yjhdTv, 0)
        pick(a, R.id.cllxTv, 1)
        // Confirming the wheels untouched keeps the current time, which the 6-hour rule rejects,
        // so the field stays empty.
        pickTime(a, null)
        Screens.waitToast("到场时间需要在当前时间6个小时后")
        assertEquals("", text(a, R.id.timeTv))
        // The rejected time dialog is dismissed so that the next pickTime finds a new dialog and
        // not this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        pickTime(a, later(1))
        pick(a, R.id.paymentTv, 1)
        a.v<CheckBox>(R.id.checkbox).isChecked = true
        // A value starting with a point, such as .5, is refused. An empty value is accepted and
        // hides the insurance row.
        a.v<EditText>(R.id.hwbjEt).setText(".5")
        release(a)
        Screens.waitToast("请输入正确的保价金额")
        a.v<EditText>(R.id.hwbjEt).setText("")
        release(a)
        val sheet = ShadowDialog.getLatestDialog() as PriceSheet
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.protectLL).visibility)
        Screens.waitUntil("the fees") { sheet.findViewById<TextView>(R.id.servicePriceTv).text.isNotEmpty() }
        sheet.findViewById<View>(R.id.releaseBt).performClick()
        // With picker item 1 chosen for payment, the sheet's release goes straight to the order
        // detail instead of the confirm screen.
        started(SpecialOrderDetailActivity::class.java)
    }

    /** J26: 重新发布 on a cancelled social order and 再来一单 on a finished special one reopen the forms filled in. */
    @Test
    fun orderAgainFillsTheReleaseForm() {
        val d = open(SocialOrderDetailActivity::class.java, "order_id" to "108")
        // Waiting for option1Tv to show its delete text marks the options as loaded before
        // option2Tv is read.
        Screens.waitUntil("the option") { d.v<TextView>(R.id.option1Tv).let { it.isShown && it.text == "删除订单" } }
        val again = d.v<TextView>(R.id.option2Tv)
        assertEquals("重新发布", again.text.toString())
        again.performClick()
        val form = Screens.launch<Activity>(started(ReleaseSocialOrderActivity::class.java))
        assertTrue(d.isFinishing)
        assertEquals("赵磊", text(form, R.id.fromNameTv))
        assertEquals("王强", text(form, R.id.toNameTv))
        // Every picker and size field comes back filled, but the time stays empty, so a new time
        // must be chosen.
        for (id in listOf(R.id.zxlxTv, R.id.hwlxTv, R.id.wqyqTv, R.id.cllxTv, R.id.weightEt, R.id.volumeEt)) assertTrue(text(form, id).isNotEmpty())
        assertEquals("", text(form, R.id.timeTv))

        // The second path: a finished special order reopens its form with the mailing choice,
        // payment mode and weight carried over in the serialized OrderModel.
        val s = Screens.launch<Activity>(Intent(app, SpecialOrderDetailActivity::class.java).putExtra("order_id", "113"))
        Screens.waitUntil("the options") { s.v<TextView>(R.id.option3Tv).text == "再来一单" }
        s.v<View>(R.id.option3Tv).performClick()
        val intent = started(ReleaseSpecialOrderActivity::class.java)
        val model = intent.getSerializableExtra("data") as OrderModel
        val special = Screens.launch<Activity>(intent)
        assertEquals("需要邮寄", text(special, R.id.yjhdTv))
        assertEquals(View.VISIBLE, special.v<View>(R.id.emailAdsTv).visibility)
        assertEquals("发车付款", text(special, R.id.paymentTv))
        // The carried model holds exactly one loading address.
        assertEquals(1, model.fAdsList.size)
        assertEquals(model.weight, text(special, R.id.weightEt))
    }

    /** J26 from the list (我的订单 → 已取消): 重新发布 loads the order and opens the form for a result that reloads the list. */
    @Test
    fun orderAgainFromTheList() {
        dictionaries()
        Screens.login()
        val orders = Screens.launch<OrderActivity>(Intent(app, OrderActivity::class.java))
        val social = orders.fragments[0]
        // The first fragment's TabLayout is switched to tab index 8 before its list is searched.
        social.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(8)!!.select()
        var rows: RecyclerView? = null
        // The list is the OrderListFragment whose state argument is 0 and whose view exists; the
        // wait ends once it shows exactly one row.
        Screens.waitUntil("the cancelled orders") {
            rows = social.childFragmentManager.fragments.filterIsInstance<OrderListFragment>()
                    .firstOrNull { it.arguments!!.getInt("state") == 0 && it.view != null }?.view?.findViewById(R.id.recyclerView)
            rows?.childCount == 1
        }
        val again = rows!!.getChildAt(0).findViewById<TextView>(R.id.option2Tv)
        assertEquals("重新发布", again.text.toString())
        again.performClick()
        val intent = started(ReleaseSocialOrderActivity::class.java)
        val model = intent.getSerializableExtra("data") as OrderModel
        // The model keeps the order's loading and unloading address ids, and every dictionary
        // index resolves to a non-negative position.
        assertEquals(listOf("2004", "2002"), listOf(model.fAdsList[0].id, model.tAdsList[0].id))
        assertTrue(model.zxIndex >= 0 && model.hwIndex >= 0 && model.wqIndex >= 0 && model.cxIndex >= 0)
        val form = Screens.launch<Activity>(intent)
        assertEquals("赵磊", text(form, R.id.fromNameTv))
        // the form's RESULT_OK reloads the list
        rows!!.adapter.let { ((it as cn.dormevan.markdriver.base.CommenAdapter<*>).list as MutableList<*>).clear(); it.notifyDataSetChanged() }
        // Delivers the form's intent to the list screen as a RESULT_OK result, as if the form had
        // finished that way.
        shadowOf(orders).receiveResult(intent, Activity.RESULT_OK, null)
        Screens.waitUntil("the reload") { rows!!.adapter.itemCount == 1 }
    }
}
