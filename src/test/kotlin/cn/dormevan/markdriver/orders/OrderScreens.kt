package cn.dormevan.markdriver.orders

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.Screens.started
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterOrderList
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.order.OrderFragment
import cn.dormevan.markdriver.order.SocialOrderFragment
import cn.dormevan.markdriver.order.SpecialOrderFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.net.ServerSocket
import java.time.Duration

/** Support for the order tests: the order lists as a user reaches them, their rows, dialogs and the screens they start. */
object OrderScreens {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the app from the launcher (which loads the dictionaries the rows name) and logs in. */
    fun start(): MainActivity {
        Screens.launcher()
        Screens.waitUntil("the dictionaries") {
            RespModule.hwList.isNotEmpty() && RespModule.zxList.isNotEmpty() && RespModule.wqList.isNotEmpty() && RespModule.cx1List.isNotEmpty()
        }
        return Screens.login()
    }

    /** Main → 订单 tab → the social tab [page] (0 全部 … 7 待评价, 8 已取消); returns its list once loaded. */
    fun social(main: MainActivity, page: Int): RecyclerView {
        (main.fragments[1].view!!.parent as ViewPager).currentItem = 1
        val tabs = (main.fragments[1] as OrderFragment).childFragmentManager.fragments.filterIsInstance<SocialOrderFragment>().first()
        tabs.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = page
        return loaded(tabs.childFragmentManager.fragments.first { it.arguments!!.getInt("state") == STATES[page] && it.arguments!!.getInt("is_appraise") == (if (page == 7) 0 else 1) }.view!!)
    }

    private val STATES = intArrayOf(-1, 15, 3, 2, 5, 11, 12, 12, 0)

    /** 我的订单 opened on the special tab [page] (0 全部, 1 待支付, 2 待接单, 3 待到场, 4 待签收, 5 已完成) as Mine's entries open it. */
    fun special(page: Int): RecyclerView {
        val orders = Screens.launch<OrderActivity>(Intent(app, OrderActivity::class.java).putExtra("flag", page))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val tabs = orders.fragments[1] as SpecialOrderFragment
        return loaded(tabs.fragments[page].view!!)
    }

    private fun loaded(list: View): RecyclerView {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        Screens.waitUntil("the orders") { rv.childCount > 0 || list.findViewById<View>(R.id.emptyLl).visibility == View.VISIBLE }
        return rv
    }

    /** Pulls the list down to refresh it and waits for the answer. */
    fun refresh(rv: RecyclerView) {
        val srl = rv.parent as SwipeRefreshLayout
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Screens.waitUntil("the refresh") { !srl.isRefreshing }
    }

    /** Tells [rv]'s scroll listeners of a scroll, as RecyclerView does after a scroll or a layout that moves its rows. */
    fun scrolled(rv: RecyclerView) {
        ReflectionHelpers.callInstanceMethod<Any?>(rv, "dispatchOnScrolled", ClassParameter.from(Integer.TYPE, 0), ClassParameter.from(Integer.TYPE, 0))
    }

    /** Runs [block] with the network core pointed at a closed port, so the requests sent meanwhile fail. */
    fun offline(block: () -> Unit) {
        val live = System.getProperty("backend.url")
        System.setProperty("backend.url", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try { block() } finally { System.setProperty("backend.url", live) }
    }

    /** Scrolls [rv] to its end a few times while offline: a page asked for then fails with the failure toast. */
    fun asksNoMorePages(rv: RecyclerView): Boolean {
        ShadowToast.reset()
        offline { repeat(20) { scrolled(rv); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        return !ShadowToast.showedToast(app.getString(R.string.service_failed))
    }

    /** Order ids of the list's rows. */
    @Suppress("UNCHECKED_CAST")
    fun ids(rv: RecyclerView) = (rv.adapter as CommenAdapter<RequesterOrderList.Data>).list.map { it.id }

    fun row(rv: RecyclerView, id: String): View =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { text(it, R.id.orderNumTv).endsWith(id) }

    /** Taps the shown button of [v] that says [label]. */
    fun tap(v: View, label: String) {
        fun find(x: View): View? = when {
            !x.isShown -> null
            x is TextView && x.text.toString() == label -> x
            x is android.view.ViewGroup -> (0 until x.childCount).asSequence().mapNotNull { find(x.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        (find(v) ?: throw AssertionError("no \"$label\" shown")).performClick()
    }

    fun tap(a: Activity, label: String) = tap(a.window.decorView, label)

    /** The remind dialog shown last: its title and message; [confirm] taps 确定. */
    fun dialog(): Pair<String, String> = ShadowDialog.getLatestDialog()!!.let {
        it.findViewById<TextView>(R.id.titleTv).text.toString() to it.findViewById<TextView>(R.id.remindTv).text.toString()
    }

    fun confirm(toast: String? = null) {
        ShadowToast.reset()
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.confirmTv).performClick()
        if (toast != null) Screens.waitToast(toast)
    }

    fun <T : Activity> open(cls: Class<T>): T = Screens.launch(started(cls))

    /** A detail screen opened from row [id], once filled. */
    fun <T : Activity> detail(rv: RecyclerView, id: String, cls: Class<T>): T {
        row(rv, id).performClick()
        return open(cls).also { d -> Screens.waitUntil("the detail") { text(d, R.id.orderNoTv).endsWith(id) } }
    }

    /** The number the dialer was opened with. */
    fun dialed(): String {
        val call = shadowOf(app).nextStartedActivity
        return call.action + " " + call.data
    }

    /** Hands [child]'s result back to [host] that started it with [intent]. */
    fun result(host: Activity, intent: Intent, child: Activity) =
        shadowOf(host).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}
