package cn.dormevan.markdriver.home

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import cn.dormevan.markdriver.mine.location.AddressActivity
import cn.dormevan.markdriver.order.ReleaseSocialOrderActivity
import cn.dormevan.markdriver.order.ReleaseSpecialOrderActivity
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.view.LocationDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /** The main screen's tab row (the order tab's pages hold tab rows with the same id). */
    private fun tabs(main: MainActivity) = (main.findViewById<View>(R.id.viewPager).parent as ViewGroup)
            .let { row -> (0 until row.childCount).map { row.getChildAt(it) }.first { it is TabLayout } as TabLayout }

    private fun tab(main: MainActivity, i: Int) = tabs(main).getTabAt(i)!!.select()

    /** The remind dialog on screen, if one is, and its text. */
    private fun remindDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.remindTv) != null }

    private fun remind(): String? = remindDialog()?.findViewById<TextView>(R.id.remindTv)?.text?.toString()

    private fun started(): String? = shadowOf(app).peekNextStartedActivity()?.component?.className

    private fun form(main: MainActivity, special: Boolean = false): View =
            (main.fragments[0] as HomeFragment).childFragmentManager.fragments
                    .first { if (special) it is SpecialFragment else it is SocialFragment }.view!!

    /** Opens the saved-address dialog from [field] and picks the row of [address]. */
    private fun pick(form: View, field: Int, address: String): LocationDialog {
        form.findViewById<View>(field).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LocationDialog
        val rows = dialog.findViewById<RecyclerView>(R.id.listRV)
        Screens.waitUntil("the saved addresses") { rows.childCount == 5 }
        (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.fromAddressTv).text.contains(address) }.performClick()
        return dialog
    }

    /** J19: four tabs, the profile from getUser, and the order tab opens for an authenticated account. */
    @Test
    fun mainTabsSyncTheProfile() {
        val main = Screens.login()
        val tabs = tabs(main)
        assertEquals(listOf("首页", "订单", "消息", "个人中心"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text.toString() })
        Screens.waitUntil("the profile") { RespModule.loginUser.userName == "张明" }
        with(RespModule.loginUser) {
            assertEquals("3001", accountID)
            assertEquals("310101199001011234", iDCard)
            assertEquals("1", flag)
            assertTrue(hasPayPwd)
        }
        tab(main, 1)
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertNull(remind())
    }

    /** J20: the home tab shows the banners and the five latest orders. */
    @Test
    fun homeShowsBannersAndLatestOrders() {
        val main = Screens.login()
        val home = main.fragments[0].view!!
        val banner = home.findViewById<ViewPager>(R.id.bannerVp)
        val orders = home.findViewById<RecyclerView>(R.id.orderRv)
        Screens.waitUntil("banners and orders") { banner.adapter!!.count == 2 && orders.adapter!!.itemCount == 5 }
        Screens.waitUntil("the rows") { orders.childCount == 5 }
        val first = orders.getChildAt(0)
        assertEquals("待支付", first.findViewById<TextView>(R.id.orderStateTv).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.orderRouteTv).text.contains(" → "))
    }

    /** J21 + J22: pick both addresses from the saved ones, release → the social release screen with them. */
    @Test
    fun quickReleaseTakesThePickedAddresses() {
        val main = Screens.login()
        val form = form(main)
        val dialog = pick(form, R.id.fromTv, "七宝冷链仓库")
        assertEquals("装货地", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("七宝冷链仓库", form.findViewById<TextView>(R.id.fromTv).text.toString())
        pick(form, R.id.toTv, "苏州冷链物流中心")
        form.findViewById<View>(R.id.releaseBt).performClick()
        Screens.waitUntil("the release screen") { started() == ReleaseSocialOrderActivity::class.java.name }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("2002", (intent.getSerializableExtra("fromAds") as RequesterAddressList.List).id)
        assertEquals("2003", (intent.getSerializableExtra("toAds") as RequesterAddressList.List).id)

        // the dialog's add button leads to the address book
        form.findViewById<View>(R.id.fromTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.addBt).performClick()
        assertEquals(AddressActivity::class.java.name, started())
    }

    /** J21, the 专车 form: it opens the special release screen. */
    @Test
    fun specialQuickRelease() {
        val main = Screens.login()
        val tabs = main.fragments[0].view!!.findViewById<TabLayout>(R.id.releaseTl)
        assertEquals(listOf("社会运力", "专车"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val form = form(main, special = true)
        pick(form, R.id.toTv, "杭州冷库")
        form.findViewById<View>(R.id.releaseBt).performClick()
        Screens.waitUntil("the release screen") { started() == ReleaseSpecialOrderActivity::class.java.name }
        val intent = shadowOf(app).nextStartedActivity
        assertNull(intent.getSerializableExtra("fromAds"))
        assertEquals("2005", (intent.getSerializableExtra("toAds") as RequesterAddressList.List).id)
    }

    /** The auth gate of the order tab and of the quick release, for a new (unauthenticated) account; its empty message list. */
    @Test
    fun newAccountMeetsTheAuthGate() {
        val main = Screens.register("13900001111")
        Screens.waitUntil("the profile") { RespModule.loginUser.status == "0" }
        tab(main, 1)
        assertEquals("该功能需要先完成身份认证,是否前往认证?", remind())
        remindDialog()!!.findViewById<View>(R.id.confirmTv).performClick()
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        tab(main, 0)
        form(main).findViewById<View>(R.id.releaseBt).performClick()
        assertEquals("该功能需要先完成身份认证,是否前往认证?", remind())
        shadowOf(app).clearNextStartedActivities()
        remindDialog()!!.findViewById<View>(R.id.cancelTv).performClick()
        assertNull(started())

        tab(main, 2)
        main.fragments[2].view!!.findViewById<View>(R.id.msgCv).performClick()
        val list = Screens.next<MsgListActivity>()
        Screens.waitUntil("the empty view") { list.findViewById<View>(R.id.emptyLl).visibility == View.VISIBLE }
    }

    /** J50: the message tab's latest messages and unread badges; opening a list clears its badge. */
    @Test
    fun messageOverviewShowsLatestAndUnread() {
        val main = Screens.login()
        tab(main, 2)
        val v = main.fragments[2].view!!
        val mine = v.findViewById<TextView>(R.id.obligationNumTv)
        val sys = v.findViewById<TextView>(R.id.sysNumTv)
        val title = v.findViewById<TextView>(R.id.msgTitleTv)
        Screens.waitUntil("the badges and latest message") { mine.visibility == View.VISIBLE && sys.visibility == View.VISIBLE && title.text.isNotEmpty() }
        assertEquals("2", mine.text.toString())
        assertEquals("3", sys.text.toString())
        assertEquals("您的竞价订单有新的司机报价,请及时查看.", title.text.toString())
        assertTrue(v.findViewById<TextView>(R.id.sysContentTv).text.isNotEmpty())

        v.findViewById<View>(R.id.sysMsCv).performClick()
        assertNotEquals("1970-1-1 08:00:00", RespModule.msgTime)
        assertEquals(MsgListActivity.MSG_TYPE_SYS, Screens.next<Activity>().intent.getIntExtra("arg_msg_type", -1))
        v.findViewById<View>(R.id.msgCv).performClick()
        assertEquals(View.GONE, mine.visibility)
        val mineList = Screens.next<MsgListActivity>().findViewById<RecyclerView>(R.id.msgListRv)
        Screens.waitUntil("my messages") { mineList.adapter!!.itemCount == 3 }
        main.refreshData()
        Screens.waitUntil("no unread left") { mine.visibility == View.GONE && sys.visibility == View.GONE }

        // the same overview from the personal center
        main.fragments[3].view!!.findViewById<View>(R.id.msgTv).performClick()
        val chose = Screens.next<MessageChoseActivity>()
        Screens.waitUntil("the latest message") { chose.findViewById<TextView>(R.id.msgTitleTv).text.isNotEmpty() }
        assertEquals(View.GONE, chose.findViewById<View>(R.id.sysNumTv).visibility)
    }

    /** J50 + J20: leaving the main screen before the message tab's answers, or the home tab's failures, arrive. */
    @Test
    fun messageAnswersAfterLeavingAreDropped() {
        Screens.login()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val mine = c.get().fragments[2].view!!.findViewById<TextView>(R.id.obligationNumTv)
        Screens.waitUntil("the badges") { mine.visibility == View.VISIBLE }
        synchronized(Screens.backend!!) { // the stand-in holds its answers until the screen is gone
            c.get().fragments[2].refreshData()
            // the home tab's requests go to a port that takes them and closes once the screen is gone
            ServerSocket(0).use { silent ->
                System.setProperty("backend.url", "http://127.0.0.1:${silent.localPort}")
                c.get().fragments[0].refreshData()
                c.pause().stop().destroy()
            }
        }
        Screens.waitUntilNoCallIsOpen("the answers")
        ShadowLooper.idleMainLooper()
    }

    /** J51's paging: the empty list asks for no page while the first loads, and a next page that fails is asked for again. */
    @Test
    fun messageListPagesOneAtATime() {
        val main = Screens.login()
        tab(main, 2)
        main.fragments[2].view!!.findViewById<View>(R.id.sysMsCv).performClick()
        val c = Robolectric.buildActivity(MsgListActivity::class.java, shadowOf(app).nextStartedActivity)
        fun field(name: String) = MsgListActivity::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("pageSize").setInt(c.get(), 3)
        ShadowToast.reset()
        synchronized(Screens.backend!!) { // the stand-in holds the first page while the list opens
            c.setup()
            assertEquals(1, field("currentPage").getInt(c.get()))
            System.setProperty("backend.url", "http://127.0.0.1:1") // the next page fails
        }
        Screens.waitToast(app.getString(R.string.service_failed))
        assertEquals(3, c.get().findViewById<RecyclerView>(R.id.msgListRv).adapter!!.itemCount)
        assertEquals(1, field("currentPage").getInt(c.get()))
    }

    /** J51 + J52: system notices, newest first; a row opens its detail. */
    @Test
    fun messageListOpensDetail() {
        val main = Screens.login()
        tab(main, 2)
        main.fragments[2].view!!.findViewById<View>(R.id.sysMsCv).performClick()
        val list = Screens.next<MsgListActivity>()
        val rows = list.findViewById<RecyclerView>(R.id.msgListRv)
        Screens.waitUntil("the notices") { rows.childCount == 3 }
        assertTrue(Screens.visibleTexts(list).contains("系统通告"))
        assertEquals("系统维护通知", rows.getChildAt(0).findViewById<TextView>(R.id.msgTitleTv).text.toString())
        rows.getChildAt(0).performClick()
        val detail = Screens.next<MsgDetailActivity>()
        assertEquals("本周日凌晨2:00-4:00系统维护,期间暂停下单.", detail.findViewById<TextView>(R.id.msgContentTv).text.toString())
        assertTrue(Screens.visibleTexts(detail).containsAll(listOf("消息详情", "系统维护通知")))
    }
}
