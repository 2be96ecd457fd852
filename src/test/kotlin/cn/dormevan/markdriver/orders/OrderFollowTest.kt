package cn.dormevan.markdriver.orders

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.bigimg.ViewPagerImageActivity
import cn.dormevan.markdriver.order.BidActivity
import cn.dormevan.markdriver.order.OrderContractActivity
import cn.dormevan.markdriver.order.OrderEvaluateActivity
import cn.dormevan.markdriver.order.OrderPostActivity
import cn.dormevan.markdriver.order.OrderStatusActivity
import cn.dormevan.markdriver.order.ReportExceptionActivity
import cn.dormevan.markdriver.order.SocialOrderDetailActivity
import cn.dormevan.markdriver.order.SpecialOrderDetailActivity
import cn.dormevan.markdriver.orders.OrderScreens.asksNoMorePages
import cn.dormevan.markdriver.orders.OrderScreens.confirm
import cn.dormevan.markdriver.orders.OrderScreens.detail
import cn.dormevan.markdriver.orders.OrderScreens.dialed
import cn.dormevan.markdriver.orders.OrderScreens.dialog
import cn.dormevan.markdriver.orders.OrderScreens.offline
import cn.dormevan.markdriver.orders.OrderScreens.open
import cn.dormevan.markdriver.orders.OrderScreens.result
import cn.dormevan.markdriver.orders.OrderScreens.row
import cn.dormevan.markdriver.orders.OrderScreens.scrolled
import cn.dormevan.markdriver.orders.OrderScreens.social
import cn.dormevan.markdriver.orders.OrderScreens.special
import cn.dormevan.markdriver.orders.OrderScreens.start
import cn.dormevan.markdriver.Screens.started
import cn.dormevan.markdriver.orders.OrderScreens.tap
import cn.dormevan.markdriver.Screens.text
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Following an order, jobs J34, J35, J44–J49: bids and the chosen driver, evaluation, map, receipt courier, contract, photos, exception report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class OrderFollowTest {

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    private fun bids(): BidActivity {
        val d = detail(social(start(), 1), "101", SocialOrderDetailActivity::class.java)
        d.findViewById<View>(R.id.bidNumTv).performClick()
        return open(BidActivity::class.java).also { b -> Screens.waitUntil("the bids") { b.list().childCount == 3 } }
    }

    private fun BidActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun BidActivity.drivers() = (0 until list().childCount).map { text(list().getChildAt(it), R.id.dNameTv) }

    private fun BidActivity.sortBy(option: Int, first: String) {
        rightIv.performClick()
        popWindow.contentView.findViewById<View>(option).performClick()
        Screens.waitUntil("the sorted bids") { list().childCount == 3 && drivers()[0] == first }
    }

    /** J34: the bids of an order in bidding, sorted from the filter popup; a row's call button dials the driver. */
    @Test
    fun viewAndSortBids() {
        val b = bids()
        assertEquals("竞价排名", text(b, R.id.titleView))
        assertEquals(listOf("刘建国", "陈志强", "赵海涛"), b.drivers())
        b.sortBy(R.id.price_asc, "陈志强")
        assertEquals(listOf("陈志强", "刘建国", "赵海涛"), b.drivers())
        assertEquals("￥ 2650", text(b.list().getChildAt(0), R.id.bidPriceTv))
        b.sortBy(R.id.time_desc, "赵海涛")
        assertEquals(listOf("赵海涛", "刘建国", "陈志强"), b.drivers())
        b.list().getChildAt(0).findViewById<View>(R.id.callTv).performClick()
        assertEquals("android.intent.action.DIAL tel:13911110003", dialed())
    }

    /** J35: 选择 asks and chooses the driver at the stand-in, shown on the 已选司机 card; 取消选择 undoes it; both reload the bids; back reports RESULT_OK. */
    @Test
    fun chooseAndUnchooseADriver() {
        val b = bids()
        val second = { b.list().getChildAt(1).findViewById<TextView>(R.id.checkTv) }
        assertEquals("选择", second().text.toString())
        second().performClick()
        assertEquals("选择司机" to "您确定选择该司机吗?", dialog())
        confirm("选择成功")
        Screens.waitUntil("the chosen row") { second().text.toString() == "取消选择" }
        assertEquals("陈志强", text(b, R.id.chose_dNameTv))
        b.findViewById<View>(R.id.chose_callTv).performClick()
        assertEquals("android.intent.action.DIAL tel:13911110002", dialed())
        second().performClick()
        assertEquals("取消选择" to "您确定取消选择该司机吗?", dialog())
        confirm("取消选择成功")
        Screens.waitUntil("the row unchosen") { second().text.toString() == "选择" }
        // back hands RESULT_OK to the detail, which reloads
        b.onBackPressed()
        assertTrue(b.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(b).resultCode)
    }

    /** Bids one a page: a page that failed is asked for again on the next scroll; a sort or a choice after paging reloads from the first page. */
    @Test
    fun bidPages() {
        val b = bids()
        ReflectionHelpers.setField(b, "pageSize", 1)
        ShadowToast.reset()
        b.rightIv.performClick()
        b.popWindow.contentView.findViewById<View>(R.id.price_asc).performClick()
        offline { Screens.waitUntil("the second page failed") { b.drivers() == listOf("陈志强") && ShadowToast.showedToast("服务器连接失败,请稍后重试") } }
        scrolled(b.list())
        Screens.waitUntil("the pages") { b.drivers() == listOf("陈志强", "刘建国", "赵海涛") }
        b.sortBy(R.id.time_desc, "赵海涛")
        assertEquals(listOf("赵海涛", "刘建国", "陈志强"), b.drivers())
        b.list().getChildAt(1).findViewById<View>(R.id.checkTv).performClick()
        confirm("选择成功")
        Screens.waitUntil("the bids from the first page") { b.drivers() == listOf("赵海涛", "刘建国", "陈志强") && text(b, R.id.chose_dNameTv) == "刘建国" }
    }

    /** Bids of a paid order (state 2) can't be chosen; an order without bids says so and asks for no further page. */
    @Test
    fun bidBranches() {
        val d = detail(social(start(), 3), "103", SocialOrderDetailActivity::class.java)
        d.findViewById<View>(R.id.bidNumTv).performClick()
        val b = open(BidActivity::class.java)
        Screens.waitUntil("the bids") { b.list().childCount == 2 }
        assertEquals(View.GONE, b.list().getChildAt(0).findViewById<View>(R.id.checkTv).visibility)
        val none = Screens.launch<BidActivity>(Intent(RuntimeEnvironment.getApplication(), BidActivity::class.java).putExtra("order_id", "102").putExtra("canChecked", 3))
        Screens.waitUntil("the empty text") { none.findViewById<View>(R.id.emptyLl).isShown }
        assertEquals("该订单还没有人竞价", text(none, R.id.emptyTv))
        assertTrue(asksNoMorePages(none.list()))
    }

    /** J44: 评价订单 shows the driver card and the tags of the stars given; it needs a score, then the order leaves 待评价. */
    @Test
    fun evaluateAnOrder() {
        val main = start()
        val waiting = social(main, 7)
        tap(row(waiting, "106"), "评价订单")
        val intent = started(OrderEvaluateActivity::class.java)
        val e = Screens.launch<OrderEvaluateActivity>(intent)
        Screens.waitUntil("the driver card") { text(e, R.id.dNameTv) == "孙立新" }
        assertEquals("已完成订单：55", text(e, R.id.dOrderTv))
        ShadowToast.reset()
        e.findViewById<View>(R.id.submitBt).performClick()
        Screens.waitToast("请给司机打分")
        val labels = e.findViewById<android.view.ViewGroup>(R.id.labelLl)
        val stars = e.findViewById<RatingBar>(R.id.totalRb)
        // the tag sets arrive from the stand-in on their own; until then the four built-in tags show
        Screens.waitUntil("the tags of 4 stars") {
            stars.rating = 3f
            stars.rating = 4f
            (0 until labels.childCount).map { (labels.getChildAt(it) as TextView).text.toString() } == listOf("准时送达", "温度达标", "沟通良好")
        }
        assertEquals("满意", text(e, R.id.labelTv))
        labels.getChildAt(1).performClick()
        e.findViewById<View>(R.id.submitBt).performClick()
        Screens.waitToast("评价成功")
        assertTrue(e.isFinishing)
        result(main, intent, e)
        Screens.waitUntil("the list reloaded") { waiting.adapter.itemCount == 0 }
    }

    /** J45: 查看运输状态 shows the driver on the map and the order's trail; an order without a driver on the way says so. */
    @Test
    fun trackOrderOnTheMap() {
        start()
        val d = detail(special(3), "111", SpecialOrderDetailActivity::class.java)
        d.findViewById<View>(R.id.orderStatusFL).performClick()
        val s = open(OrderStatusActivity::class.java)
        assertEquals("待到场", text(s, R.id.statusTv))
        val trail = s.findViewById<RecyclerView>(R.id.recyclerView)
        Screens.waitUntil("the trail") { trail.childCount > 0 }
        assertEquals("已接单", text(trail.getChildAt(0), R.id.routeStatusTv))
        assertEquals("您的订单已接单成功,司机将会在合适的时间发车前往装货地.", text(trail.getChildAt(0), R.id.remindTv))
        val map = s.findViewById<com.amap.api.maps2d.MapView>(R.id.mapView).map
        Screens.waitUntil("the driver's position") { map.cameraPosition.target.let { Math.abs(it.latitude - 31.1589) < 1e-4 && Math.abs(it.longitude - 121.3525) < 1e-4 } }
        s.findViewById<View>(R.id.seeMoreTv).performClick()
        assertEquals("收起", text(s, R.id.seeMoreTv))

        val waiting = detail(special(2), "110", SpecialOrderDetailActivity::class.java)
        ShadowToast.reset()
        waiting.findViewById<View>(R.id.orderStatusFL).performClick()
        open(OrderStatusActivity::class.java)
        Screens.waitToast("暂无司机位置信息!")
    }

    /** J46: 查看回单 on a finished special order lists the courier's tracking of the mailed receipt. */
    @Test
    fun receiptCourierTracking() {
        start()
        val done = row(special(5), "113")
        assertEquals("再来一单", text(done, R.id.option2Tv)) // no 待评价 filter on the special tabs
        tap(done, "查看回单")
        val p = open(OrderPostActivity::class.java)
        val rv = p.findViewById<RecyclerView>(R.id.postRv)
        Screens.waitUntil("the tracking") { rv.childCount == 4 }
        assertEquals("查看回单", text(p, R.id.titleView))
        assertEquals("已签收,签收人:张明,感谢使用顺丰", text(rv.getChildAt(0), R.id.remindTv))
        assertEquals(listOf(true, false, false, false), (0 until 4).map { rv.getChildAt(it).findViewById<View>(R.id.signIv).isShown })
    }

    /** J47: the contract number opens 订单合同, which downloads the PDF into the viewer (pdfium's native code can't render on the JVM). */
    @Test
    fun contractPdf() {
        val d = detail(social(start(), 5), "105", SocialOrderDetailActivity::class.java)
        d.findViewById<View>(R.id.electronNumRl).performClick()
        val intent = started(OrderContractActivity::class.java)
        assertTrue(intent.getStringExtra("contract")!!.endsWith("/files/contract-105.pdf"))
        val c = Screens.launch<OrderContractActivity>(intent)
        assertEquals("订单合同", text(c, R.id.titleView))
        Screens.waitUntil("the document handed to the viewer") { ShadowLog.getLogs().any { it.msg == "load pdf error" } }
        assertTrue(c.findViewById<PDFView>(R.id.pdfView).isRecycled)
    }

    /** J48: a handover photo opens the photos full screen at its page. */
    @Test
    fun photosFullScreen() {
        start()
        val d = detail(special(4), "112", SpecialOrderDetailActivity::class.java)
        val photos = d.findViewById<RecyclerView>(R.id.hdRv)
        Screens.waitUntil("the photos") { photos.childCount > 1 }
        photos.getChildAt(1).performClick()
        val v = open(ViewPagerImageActivity::class.java)
        assertEquals("2/${photos.adapter.itemCount}", text(v, R.id.indexTv))
    }

    /** J49: the special detail's hidden 申报异常 option opens the report grid. */
    @Test
    fun reportException() {
        start()
        val d = detail(special(3), "111", SpecialOrderDetailActivity::class.java)
        val option = d.findViewById<TextView>(R.id.option1Tv)
        assertEquals("申报异常", option.text.toString())
        option.performClick()
        val r = open(ReportExceptionActivity::class.java)
        assertEquals("申报异常", text(r, R.id.titleView))
        val grid = r.findViewById<RecyclerView>(R.id.recyclerView)
        Screens.waitUntil("the grid") { grid.childCount == 6 }
        assertEquals(listOf("货损货差", "服务态度", "车辆故障", "在途拥堵", "其他"), (0 until 5).map { (grid.getChildAt(it) as TextView).text.toString() })
    }
}
