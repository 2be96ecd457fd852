/*
 * Drives the invoice screens under Robolectric against the backend that Screens.freshBackend
 * resets before each test. The flows covered are choosing orders on BillOrderActivity, applying
 * for special and normal invoices on BillListActivity's two fragments, the history list and the
 * invoice detail. The helpers open the chooser through the Mine screen's bill entry and keep its
 * ActivityController, so a test can pause it while a later screen runs and resume it to see the
 * reloaded list. Tests that race an answer against a screen change hold the backend object's
 * monitor, or point the backend.url system property at a server that fails or answers as the test
 * needs.
 */
package cn.dormevan.markdriver.bill

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import backend.BackendStub
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.mine.bill.BillDetailActivity
import cn.dormevan.markdriver.mine.bill.BillHistoryActivity
import cn.dormevan.markdriver.mine.bill.BillListActivity
import cn.dormevan.markdriver.mine.bill.BillOrderActivity
import cn.dormevan.markdriver.mine.bill.SpecialTaxFragment
import cn.dormevan.markdriver.mine.bill.TaxFragment
import cn.dormevan.markdriver.order.OrderListActivity
import cn.dormevan.markdriver.order.OrderPostActivity
import cn.dormevan.markdriver.orders.OrderScreens
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.wallet.Mine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** J64 choose orders, J65 apply (special / normal VAT), J66 history, J67 detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class BillTest {
    /**
     * This is a getter, so each read returns the application Robolectric set up for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        // Every test expects the chooser to start with two uninvoiced orders and history to hold
        // one invoice, so this reset must run first.
        Screens.freshBackend()
    }

    /** 我的 → 发票, kept as a controller so the screen can be left and come back to; waits for [rows] orders. */
    private fun orders(rows: Int, before: (BillOrderActivity) -> Unit = {}): ActivityController<BillOrderActivity> {
        // The click only records the started intent. The activity is built from that intent here,
        // so the test owns its controller.
        Mine.open().findViewById<View>(R.id.billTv).performClick()
        val c = Robolectric.buildActivity(BillOrderActivity::class.java, shadowOf(app).nextStartedActivity)
        // before runs on the created but not yet set-up activity. Fields it changes, such as
        // pageSize, are therefore in place before the first page is requested.
        before(c.get())
        c.setup()
        waitRows(c.get(), rows)
        return c
    }

    private fun waitRows(a: BillOrderActivity, rows: Int) {
        val srl = a.findViewById<SwipeRefreshLayout>(R.id.billSrl)
        // childCount counts laid-out row views, not adapter items. It relies on the h2000dp height
        // in the class's Config to lay out every row, and the isRefreshing check keeps a count
        // taken mid-refresh from passing.
        Screens.waitUntil("$rows orders") { !srl.isRefreshing && a.findViewById<RecyclerView>(R.id.recyclerView).childCount == rows }
    }

    /**
     * Sets the private pageSize field by reflection. This must happen before setup, or the first
     * page is already asked for with the default size.
     */
    private fun onePerPage(a: BillOrderActivity) = BillOrderActivity::class.java.getDeclaredField("pageSize").apply { isAccessible = true }.setInt(a, 1)

    private fun list(a: Activity, id: Int = R.id.recyclerView) = Mine.rows(a.findViewById(id))

    /**
     * Each index is a row position; a click toggles that row, so checking the same row twice
     * unchecks it.
     */
    private fun check(a: Activity, vararg rows: Int) = rows.forEach { list(a)[it].findViewById<View>(R.id.checkbox).performClick() }

    private fun prices(a: Activity) = list(a).map { text(it, R.id.orderPriceTv).removePrefix("¥ ").toDouble() }

    /**
     * The total is formatted to two decimals, so label(1, 1234.5) gives "1 个订单，共1234.50元" and
     * label(0, 0.0) gives the empty label.
     */
    private fun label(count: Int, total: Double) = "$count 个订单，共${String.format("%.2f", total)}元"

    @Test
    fun chooseOrdersToInvoice() {
        val orders = orders(2).get()
        val prices = prices(orders)
        val next = orders.findViewById<View>(R.id.nextBt)
        // With nothing chosen, Next only shows a toast and starts no screen.
        next.performClick()
        assertEquals("请选择要开票的订单", ShadowToast.getTextOfLatestToast())
        val all = orders.findViewById<View>(R.id.allCheckCb)
        all.performClick()
        Screens.waitUntil("all chosen") { text(orders, R.id.labelTv) == label(2, prices.sum()) }
        next.performClick()
        val bill = shadowOf(app).nextStartedActivity
        assertEquals(BillListActivity::class.java.name, bill.component!!.className)
        // The chosen ids are joined with commas in row order.
        assertEquals("113,106", bill.getStringExtra(BaseActivity.ARG_ORDER_IDS))
        // A second click on the select-all box clears every choice.
        all.performClick()
        Screens.waitUntil("none chosen") { text(orders, R.id.labelTv) == "0 个订单，共0.00元" }
        check(orders, 1)
        assertEquals(label(1, prices[1]), text(orders, R.id.labelTv))
        // the second row's view taken for the first, as a scrolled list recycles it: the choice stays
        val rv = orders.findViewById<RecyclerView>(R.id.recyclerView)
        // The holder of position 1 is rebound to order 0. Only "106" is sent afterwards, so the
        // binding neither checks order 0 nor drops order 1's choice.
        rv.adapter!!.bindViewHolder(rv.findViewHolderForAdapterPosition(1)!!, 0)
        next.performClick()
        assertEquals("106", shadowOf(app).nextStartedActivity.getStringExtra(BaseActivity.ARG_ORDER_IDS))
    }

    @Test
    fun pagingThenComingBackShowsEachOrderOnce() {
        // One order a page, so the two orders take two pages (and an empty third).
        val c = orders(2, ::onePerPage)
        // Leaving and returning triggers a reload on top of the pages already shown.
        c.pause().resume()
        waitRows(c.get(), 2)
        // Two rows with two distinct order numbers means the reload replaced the pages instead of
        // appending them again.
        assertEquals(2, list(c.get()).map { text(it, R.id.orderNumTv) }.distinct().size)
    }

    @Test
    fun aPageThatFailedIsAskedForAgain() {
        // This repeats orders() without the wait, because setup must happen inside the lock below.
        Mine.open().findViewById<View>(R.id.billTv).performClick()
        val c = Robolectric.buildActivity(BillOrderActivity::class.java, shadowOf(app).nextStartedActivity)
        onePerPage(c.get())
        val backend = Screens.backend!!
        // The stand-in answers under its own lock: the first page comes once the second can only fail.
        synchronized(backend) {
            // The first page cannot be answered until the lock is left.
            c.setup()
            // Points later requests at a BackendStub that was stopped as soon as it started. The
            // next page then fails, as the toast below confirms.
            System.setProperty("backend.url", BackendStub.start(0).apply { stop() }.url())
        }
        Screens.waitToast(app.getString(R.string.service_failed))
        // Only the first page's single row is shown after the failure.
        waitRows(c.get(), 1)
        System.setProperty("backend.url", backend.url())
        // Scrolling to the end must ask for the failed page again instead of skipping to the one
        // after it.
        OrderScreens.scrolled(c.get().findViewById(R.id.recyclerView)) // the user scrolls to the end of the list again
        waitRows(c.get(), 2)
    }

    /** Picks the region names in turn in the pickers the address task shows. */
    private fun pick(vararg names: String) = names.forEach { name ->
        Screens.waitUntil("the $name list") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val items = dialog.listView.adapter
        // Clicks the first item whose text equals name; first throws if no item matches.
        shadowOf(dialog).clickOnItem((0 until items.count).first { items.getItem(it).toString() == name })
    }

    /**
     * Each pair is a view id and the text to put in that EditText.
     */
    private fun fill(form: View, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }

    @Test
    fun applySpecialAndNormalInvoices() {
        val c = orders(2)
        val prices = prices(c.get())
        check(c.get(), 0)
        c.get().findViewById<View>(R.id.nextBt).performClick()
        // Pausing the chooser stands for leaving it while the form is open; the later resume makes
        // it reload.
        c.pause()
        var apply = Screens.next<FragmentActivity>()
        val special = apply.supportFragmentManager.fragments.filterIsInstance<SpecialTaxFragment>().first().view!!
        fill(special, R.id.headInfoEt to "上海明达冷链物流有限公司", R.id.idEt to "91310115MA1K3YJ21X", R.id.addressEt to "上海市浦东新区张江路88号",
            R.id.phoneEt to "02150801234", R.id.bankEt to "6222021001000000000", R.id.receiverEt to "张明", R.id.receiverPhoneEt to "13800138000")
        special.findViewById<View>(R.id.saveBt).performClick()
        // Each save stops at the first failing field, in this order: phone, then bank branch, then
        // region. Each fix moves the stop on to the next check.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        fill(special, R.id.phoneEt to "13912345678")
        special.findViewById<View>(R.id.saveBt).performClick()
        assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast())
        fill(special, R.id.bankOpenEt to "招商银行张江支行")
        special.findViewById<View>(R.id.saveBt).performClick()
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast())
        special.findViewById<View>(R.id.receiverAddressEt).performClick()
        pick("上海市", "上海市", "浦东新区")
        // The city is picked twice with the same name, yet it shows once: "上海市" plus "浦东新区" gives
        // "上海市浦东新区".
        assertEquals("上海市浦东新区", text(special, R.id.receiverAddressEt))
        fill(special, R.id.detailAddressEt to "张江路88号")
        special.findViewById<View>(R.id.saveBt).performClick()
        Screens.waitToast("提交成功!")
        // A successful save closes the form and opens the invoice history.
        assertTrue(apply.isFinishing)
        assertEquals(BillHistoryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        c.resume()
        // The order invoiced above no longer appears, so one row is left.
        waitRows(c.get(), 1)
        check(c.get(), 0)
        c.get().findViewById<View>(R.id.nextBt).performClick()
        c.pause()
        apply = Screens.next()
        // The normal invoice form is the pager's second page.
        apply.findViewById<ViewPager>(R.id.billVp).currentItem = 1
        val normal = apply.supportFragmentManager.fragments.filterIsInstance<TaxFragment>().first().view!!
        fill(normal, R.id.headInfoEt to "张明", R.id.idEt to "310101199001011234", R.id.receiverEt to "张明", R.id.receiverPhoneEt to "13800138000")
        normal.findViewById<View>(R.id.receiverAddressEt).performClick()
        pick("北京市", "北京市", "海淀区")
        fill(normal, R.id.detailAddressEt to "中关村大街1号")
        normal.findViewById<View>(R.id.submitBt).performClick()
        Screens.waitToast("提交成功!")
        val history = Screens.next<BillHistoryActivity>()
        // Three rows: the two invoices just applied for and the one already in history.
        Screens.waitUntil("the history") { history.findViewById<RecyclerView>(R.id.historyRv).childCount == 3 }
        assertEquals(listOf("待\n开\n票", "待\n开\n票", "已\n开\n票"), list(history, R.id.historyRv).map { text(it, R.id.stateTv) })
        // Newest first: the second application was for the order that was row 1 at the start, so
        // prices[1] comes before prices[0].
        assertEquals(listOf(prices[1], prices[0]), list(history, R.id.historyRv).take(2).map { text(it, R.id.totalTv).toDouble() })

        // both orders are invoiced now: the chooser comes back empty
        c.resume()
        // Both orders are now invoiced, so the chooser lists none and shows its empty view.
        waitRows(c.get(), 0)
        assertTrue(c.get().findViewById<View>(R.id.emptyLl).isShown)
        // label(0, 0.0) is "0 个订单，共0.00元".
        assertEquals(label(0, 0.0), text(c.get(), R.id.labelTv))
    }

    @Test
    fun leavingTheSpecialFormBeforeItsAnswer() {
        val c = orders(2)
        check(c.get(), 0)
        c.get().findViewById<View>(R.id.nextBt).performClick()
        c.pause()
        // Built with its own controller, not through Screens.next, so the test can destroy the
        // form itself.
        val apply = Robolectric.buildActivity(BillListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val special = apply.get().supportFragmentManager.fragments.filterIsInstance<SpecialTaxFragment>().first().view!!
        fill(special, R.id.headInfoEt to "上海明达冷链物流有限公司", R.id.idEt to "91310115MA1K3YJ21X", R.id.addressEt to "上海市浦东新区张江路88号",
            R.id.phoneEt to "13912345678", R.id.bankEt to "6222021001000000000", R.id.bankOpenEt to "招商银行张江支行",
            R.id.receiverEt to "张明", R.id.receiverPhoneEt to "13800138000")
        special.findViewById<View>(R.id.receiverAddressEt).performClick()
        pick("上海市", "上海市", "浦东新区")
        fill(special, R.id.detailAddressEt to "张江路88号")
        // The stand-in answers under its own lock: the answer comes after Back has closed the form,
        // which is closed once the request has reached the stand-in (a form closed before it is sent sends none).
        // The screens behind load banners and badges late on a slow machine, so they are let finish first:
        // only the form's request may wait at the stand-in.
        Screens.waitUntilNoCallIsOpen("the calls of the screens behind")
        // While this monitor is held, the backend thread cannot send its answer.
        synchronized(Screens.backend!!) {
            special.findViewById<View>(R.id.saveBt).performClick()
            Screens.waitUntil("the request at the stand-in") {
                // A thread named backend-stub in the BLOCKED state shows that the request has
                // arrived and is waiting on the held monitor.
                Thread.getAllStackTraces().keys.any { it.name == "backend-stub" && it.state == Thread.State.BLOCKED }
            }
            // The form is fully destroyed before the lock is left, so the answer reaches a closed
            // screen.
            apply.pause().stop().destroy()
        }
        c.resume()
        // One order is left, so the submission still took effect on the backend even though the
        // form was gone when its answer came.
        waitRows(c.get(), 1)
    }

    @Test
    fun historyOpensTheInvoiceDetail() {
        // The chooser's right-hand title button opens the history.
        orders(2).get().findViewById<View>(R.id.rightTv).performClick()
        val history = Screens.next<BillHistoryActivity>()
        Screens.waitUntil("the history") { history.findViewById<RecyclerView>(R.id.historyRv).childCount == 1 }
        val row = list(history, R.id.historyRv)[0]
        // The total shows as Double text, "3200.0", not in the chooser's two-decimal form.
        assertEquals("3200.0", text(row, R.id.totalTv))
        row.performClick()
        val detail = Screens.next<BillDetailActivity>()
        Screens.waitUntil("the detail") { text(detail, R.id.orderNumTv) == "1个订单" }
        assertEquals("已开票", text(detail, R.id.stateTv))
        assertEquals("上海明达冷链物流有限公司", text(detail, R.id.nameTv))
        // The bank row's container is hidden for this invoice.
        assertEquals(View.GONE, (detail.findViewById<View>(R.id.bankTv).parent as View).visibility)
        detail.findViewById<View>(R.id.orderLineRl).performClick()
        val orders = shadowOf(app).nextStartedActivity
        assertEquals(OrderListActivity::class.java.name, orders.component!!.className)
        // The list passed on holds as many orders as the detail's "1个订单" line.
        assertEquals(1, (orders.getSerializableExtra(BaseActivity.ARG_ORDER_LIST) as List<*>).size)
        detail.findViewById<View>(R.id.logisticsTv).performClick()
        val post = shadowOf(app).nextStartedActivity
        assertEquals(OrderPostActivity::class.java.name, post.component!!.className)
        assertEquals("SF1300000002", post.getStringExtra("post_no"))
        detail.findViewById<View>(R.id.rightTv).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).nextStartedActivity.action)

        // An answer with no entries for the invoice closes the detail, as a failed one does.
        val empty = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        empty.createContext("/") { ex ->
            ex.requestBody.readBytes()
            val body = """{"code":"200","msg":"操作成功","success":true,"data":[]}""".toByteArray()
            // The declared length matches the body exactly, so the client reads the full answer.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        empty.start()
        // Detail requests made after this go to the empty-answer server.
        System.setProperty("backend.url", "http://127.0.0.1:${empty.address.port}")
        row.performClick()
        val none = Screens.next<BillDetailActivity>()
        Screens.waitToast(app.getString(R.string.service_failed))
        // The detail shows the service-failure toast and finishes, as it does for a failed answer.
        assertTrue(none.isFinishing)
        // Stops at once, without waiting for open exchanges.
        empty.stop(0)
    }
}
