package cn.dormevan.markdriver.orders

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import android.support.v7.widget.RecyclerView
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.MineScreens
import cn.dormevan.markdriver.mine.bill.BillDetailActivity
import cn.dormevan.markdriver.mine.bill.BillHistoryActivity
import cn.dormevan.markdriver.mine.bill.BillOrderActivity
import cn.dormevan.markdriver.order.OrderFragment
import cn.dormevan.markdriver.order.OrderListActivity
import cn.dormevan.markdriver.order.SocialOrderDetailActivity
import cn.dormevan.markdriver.order.SocialOrderFragment
import cn.dormevan.markdriver.order.SpecialOrderDetailActivity
import cn.dormevan.markdriver.orders.OrderScreens.asksNoMorePages
import cn.dormevan.markdriver.orders.OrderScreens.confirm
import cn.dormevan.markdriver.orders.OrderScreens.detail
import cn.dormevan.markdriver.orders.OrderScreens.dialed
import cn.dormevan.markdriver.orders.OrderScreens.dialog
import cn.dormevan.markdriver.orders.OrderScreens.ids
import cn.dormevan.markdriver.orders.OrderScreens.offline
import cn.dormevan.markdriver.orders.OrderScreens.open
import cn.dormevan.markdriver.Screens.started
import cn.dormevan.markdriver.bigimg.ViewPagerImageActivity
import cn.dormevan.markdriver.orders.OrderScreens.refresh
import cn.dormevan.markdriver.orders.OrderScreens.row
import cn.dormevan.markdriver.orders.OrderScreens.scrolled
import cn.dormevan.markdriver.orders.OrderScreens.social
import cn.dormevan.markdriver.orders.OrderScreens.special
import cn.dormevan.markdriver.orders.OrderScreens.start
import cn.dormevan.markdriver.orders.OrderScreens.tap
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.service.RequesterBalancePay
import cn.quavobex.alib.network.IRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Orders jobs J27–J33 and J43: the lists, both detail screens, cancel, delete, top, call and sign, from the order screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class OrdersTest {

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /** J27: the tabs list the orders of their state; the second page follows the first; 我的订单 opens the special tab of its flag; the tab's view built again keeps its pages. */
    @Test
    fun browseMyOrders() {
        val main = start()
        val all = social(main, 0)
        Screens.waitUntil("the second page") { all.adapter.itemCount == 8 }
        val first = row(all, "101")
        assertEquals("上海市闵行区 苏州市工业园区 竞价中", listOf(R.id.orderFromTv, R.id.orderToTv, R.id.statusLabelTv).joinToString(" ") { text(first, it) })
        assertEquals("水果 | 8吨30方 | 一装一卸", text(first, R.id.orderDescTv))
        assertEquals("竞价人数3人", text(first, R.id.personTv))
        val appraise = social(main, 7)
        assertEquals(listOf("106"), ids(appraise))
        assertEquals(View.GONE, row(appraise, "106").findViewById<View>(R.id.option2Tv).visibility)
        assertEquals(listOf("106", "107"), ids(social(main, 6)))
        val toSign = special(4)
        assertEquals(listOf("112"), ids(toSign))
        assertEquals("待签收", text(row(toSign, "112"), R.id.statusLabelTv))
        val specials = special(0)
        Screens.waitUntil("the second page") { specials.adapter.itemCount == 6 }
        assertEquals((109..114).map { "$it" }, ids(specials).sorted())

        // the 订单 tab's view built again (as on a return from the back stack) keeps its pages and tabs, and reloads when selected
        val orderTab = main.fragments[1] as OrderFragment
        main.supportFragmentManager.beginTransaction().detach(orderTab).commitNow()
        main.supportFragmentManager.beginTransaction().attach(orderTab).commitNow()
        val socialTabs = orderTab.childFragmentManager.fragments.filterIsInstance<SocialOrderFragment>()
        assertEquals(1, socialTabs.size)
        assertEquals(9, socialTabs[0].view!!.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        (orderTab.view!!.parent as ViewPager).currentItem = 0
        (orderTab.view!!.parent as ViewPager).currentItem = 1
        assertEquals(listOf("106"), ids(social(main, 7)))
    }

    /** J27 paging: a page that failed is asked for again on the next scroll. */
    @Test
    fun orderPages() {
        val main = start()
        val all = social(main, 0)
        Screens.waitUntil("the second page") { all.adapter.itemCount == 8 }
        ShadowToast.reset()
        (main.fragments[1] as OrderFragment).refreshData()
        offline { Screens.waitUntil("the second page failed") { all.adapter.itemCount == 5 && ShadowToast.showedToast("服务器连接失败,请稍后重试") } }
        scrolled(all)
        Screens.waitUntil("the second page again") { all.adapter.itemCount == 8 }
    }

    /** J28: a social order opened from its row shows its goods, driver, receipt photos, guarantee and the options of its state. */
    @Test
    fun socialOrderDetail() {
        val d = detail(social(start(), 0), "105", SocialOrderDetailActivity::class.java)
        assertEquals("订单详情", text(d, R.id.titleView))
        assertEquals("待签收", text(d, R.id.orderStateTv))
        assertEquals("乳制品 冷藏(0~4℃) 4吨10方", listOf(R.id.hwlxTv, R.id.wqyqTv, R.id.hwgmTv).joinToString(" ") { text(d, it) })
        assertEquals("赵海涛 苏EK9012 1500", listOf(R.id.driverNameTv, R.id.carNumTv, R.id.totalPriceTv).joinToString(" ") { text(d, it) })
        assertTrue(d.findViewById<View>(R.id.hdzpLL).isShown)
        assertEquals("担保支付 签收", listOf(R.id.option1Tv, R.id.option2Tv).joinToString(" ") { text(d, it) })
        d.findViewById<RecyclerView>(R.id.hdRv).getChildAt(0).performClick()
        started(ViewPagerImageActivity::class.java)
    }

    /** J29: a special order shows its stops, receipt mailing, driver, cost lines, contract and the options of state 12. */
    @Test
    fun specialOrderDetail() {
        start()
        val d = detail(special(5), "113", SpecialOrderDetailActivity::class.java)
        assertEquals("已完成", text(d, R.id.orderStateTv))
        assertEquals("是", text(d, R.id.yjhdTv))
        assertTrue(text(d, R.id.hdAddressTv).startsWith("邮寄地址: "))
        assertEquals("孙立新 浙AC3456", text(d, R.id.driverNameTv) + " " + text(d, R.id.carNumTv))
        assertTrue(text(d, R.id.contractNoTv).let { it.startsWith("HT") && it.endsWith("113") })
        assertTrue(Screens.visibleTexts(d).containsAll(listOf("查看回单", "评价订单", "再来一单")))
    }

    /** J30: 取消订单 on a row asks, cancels at the stand-in and shows the row cancelled; the 已取消 tab then lists it. */
    @Test
    fun cancelOrderFromList() {
        val main = start()
        val waiting = social(main, 2)
        tap(row(waiting, "102"), "取消订单")
        assertEquals("取消订单" to "您确定取消该订单吗?", dialog())
        confirm()
        Screens.waitUntil("the row cancelled") { text(row(waiting, "102"), R.id.statusLabelTv) == "已取消" }
        assertEquals("删除订单", text(row(waiting, "102"), R.id.option1Tv))
        assertEquals(listOf("102", "108"), ids(social(main, 8)).sorted())
    }

    /** J31: 删除订单 on a cancelled row asks and removes it, the next row then deletes its own order; the stand-in lists none (empty view), and no further page is asked for. */
    @Test
    fun deleteOrderFromList() {
        val main = start()
        val waiting = social(main, 2)
        tap(row(waiting, "102"), "取消订单")
        confirm()
        Screens.waitUntil("the row cancelled") { text(row(waiting, "102"), R.id.statusLabelTv) == "已取消" }
        val cancelled = social(main, 8)
        assertEquals(listOf("102", "108"), ids(cancelled))
        tap(row(cancelled, "102"), "删除订单")
        assertEquals("删除订单" to "您确定删除该订单吗?", dialog())
        confirm()
        Screens.waitUntil("the row removed") { ids(cancelled) == listOf("108") && cancelled.childCount == 1 }
        tap(row(cancelled, "108"), "删除订单")
        confirm()
        Screens.waitUntil("the list emptied") { cancelled.adapter.itemCount == 0 }
        refresh(cancelled)
        assertTrue((cancelled.parent.parent as View).findViewById<View>(R.id.emptyLl).isShown)
        assertTrue(asksNoMorePages(cancelled))
    }

    /** J32: the row's top icon and the special detail's 顶一顶 stick orders, counting down the day's three. */
    @Test
    fun topOrders() {
        val all = social(start(), 0)
        ShadowToast.reset()
        row(all, "101").findViewById<View>(R.id.topIv).performClick()
        Screens.waitToast("置顶成功,今日还可顶2次")
        val d = detail(special(2), "110", SpecialOrderDetailActivity::class.java)
        tap(d, "顶一顶")
        Screens.waitToast("置顶成功,今日还可顶1次")
        tap(d, "顶一顶")
        Screens.waitToast("置顶成功,今日还可顶0次")
        tap(d, "顶一顶")
        Screens.waitToast("今日置顶次数已用完")
    }

    /** J33: the driver's phone on the detail (chosen bidder or assigned driver) and 联系司机 on a taken order's row open the dialer. */
    @Test
    fun callTheDriver() {
        val main = start()
        detail(social(main, 3), "103", SocialOrderDetailActivity::class.java).findViewById<View>(R.id.driverPhoneTv).performClick()
        assertEquals("android.intent.action.DIAL tel:13911110002", dialed())
        detail(social(main, 4), "104", SocialOrderDetailActivity::class.java).findViewById<View>(R.id.driverPhoneTv).performClick()
        assertEquals("android.intent.action.DIAL tel:13911110001", dialed())
        var paid: Any? = null // 103 (chosen driver 502) paid by balance moves on to state 4, 已接单
        RequesterBalancePay().apply {
            token = RespModule.loginUser.token; user_id = RespModule.loginUser.userID
            order_id = "103"; account_password = Screens.PAY_PASSWORD; pay_amount = "1800"
        }.async(IRequester { paid = it })
        Screens.waitUntil("the payment") { (paid as? RequesterBalancePay.Response)?.success == true }
        val all = social(main, 0)
        refresh(all)
        tap(row(all, "103"), "联系司机")
        assertEquals("android.intent.action.DIAL tel:13911110002", dialed())
    }

    /** J27 (invoice): an invoice's order line lists its orders read-only. */
    @Test
    fun invoiceOrders() {
        MineScreens.mine(start()).findViewById<View>(R.id.billTv).performClick()
        open(BillOrderActivity::class.java).findViewById<View>(R.id.rightTv).performClick()
        val history = open(BillHistoryActivity::class.java).findViewById<RecyclerView>(R.id.historyRv)
        Screens.waitUntil("the invoices") { history.childCount == 1 }
        history.getChildAt(0).performClick()
        val bill = open(BillDetailActivity::class.java)
        Screens.waitUntil("the invoice") { text(bill, R.id.orderNumTv) == "1个订单" }
        bill.findViewById<View>(R.id.orderLineRl).performClick()
        val orders = open(OrderListActivity::class.java).findViewById<RecyclerView>(R.id.orderRv)
        Screens.waitUntil("the orders") { orders.childCount == 1 }
        val r = orders.getChildAt(0)
        assertTrue(text(r, R.id.orderNumTv).endsWith("107"))
        assertEquals("已完成 ¥ 3200.00", text(r, R.id.statusLabelTv) + " " + text(r, R.id.orderPriceTv))
    }

    /** J43: 签收 on a row asks, signs at the stand-in and reloads: the order leaves 待签收. */
    @Test
    fun signForDeliveryFromList() {
        val toSign = social(start(), 5)
        tap(row(toSign, "105"), "签收")
        assertEquals("确认签收" to "您是否确认货物已经签收？", dialog())
        confirm("签收成功")
        Screens.waitUntil("the list reloaded") { toSign.adapter.itemCount == 0 }
    }

    /** Detail screens: cancel (state 3) then delete on the special one report RESULT_OK; on the social one signing reloads it as 已完成, delete closes it. */
    @Test
    fun detailScreenActions() {
        val main = start()
        val d = detail(special(2), "110", SpecialOrderDetailActivity::class.java)
        tap(d, "取消订单")
        confirm()
        Screens.waitUntil("the cancelled state") { text(d, R.id.orderStateTv) == "已取消" }
        assertEquals(Activity.RESULT_OK, shadowOf(d).resultCode)
        tap(d, "删除订单")
        assertEquals("删除订单" to "您确定删除该订单吗?", dialog())
        confirm("删除成功")
        assertTrue(d.isFinishing)
        assertFalse("110" in ids(special(0)))

        val s = detail(social(main, 5), "105", SocialOrderDetailActivity::class.java)
        tap(s, "签收")
        assertEquals("确认签收" to "您是否确认货物已经签收？", dialog())
        confirm("签收成功")
        Screens.waitUntil("the reload") { text(s, R.id.orderStateTv) == "已完成" }
        val cancelled = detail(social(main, 8), "108", SocialOrderDetailActivity::class.java)
        tap(cancelled, "删除订单")
        confirm("删除成功")
        assertTrue(cancelled.isFinishing)
    }
}
