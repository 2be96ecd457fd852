/*
 * Drives the address book under Robolectric. Each test logs in, opens the address list from the
 * fourth page of the main screen, then follows one flow: edit and delete, add by typing, or add
 * from the map. A child screen is launched by hand from the intent its parent started for a
 * result, and its outcome is fed back with receiveResult. The parent's list reload is what the
 * assertions then watch. The helpers are used in one order: book() first, then forResult() on
 * whichever activity started the child, then type, tapToast or region to act on it.
 */
package cn.dormevan.markdriver.location

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.mine.location.AddAddressActivity
import cn.dormevan.markdriver.mine.location.AddressActivity
import cn.dormevan.markdriver.mine.location.EditAddressActivity
import cn.dormevan.markdriver.mine.location.LocationMapActivity
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** A screen tall enough for every row of the address book. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class AddressTest {

    /**
     * Runs before every test. The row counts used below (5 at the start, then 4 or 6) assume the
     * data that Screens.freshBackend() sets up.
     */
    @Before
    fun backend() {
        Screens.freshBackend()
    }

    /**
     * Returns only the RecyclerView's attached children, not the adapter's items. That is why the
     * class asks for an 800dp-tall screen: a shorter one could leave rows unlaid and the counts
     * short.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.adsRv).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /** J68: the address book from the personal center, once its list has [count] rows. */
    private fun book(count: Int = 5): AddressActivity {
        // Index 3 of main.fragments is the personal-center page that holds the address entry; its
        // view must already exist, or the !! throws.
        val main = Screens.login()
        main.fragments[3].view!!.findViewById<View>(R.id.addressTv).performClick()
        // Waiting for exactly count rows, not just a non-empty list, keeps later size checks such
        // as 4 or 6 from racing a load still in progress.
        return Screens.next<AddressActivity>().also { b -> Screens.waitUntil("the addresses") { rows(b).size == count } }
    }

    /** Starts what [parent] started for a result; returns it with its intent. */
    private fun <T : Activity> forResult(parent: Activity): Pair<T, Intent> =
            shadowOf(parent).nextStartedActivityForResult.intent.let { Screens.launch<T>(it) to it }

    /**
     * setText replaces what the field held, so a second call overwrites the first, as
     * addTypedAddress does with the address field.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /**
     * Clicks first and only then waits for the toast, so the message looked for is the one this
     * click produced.
     */
    private fun tapToast(a: Activity, id: Int, toast: String) {
        a.findViewById<View>(id).performClick()
        Screens.waitToast(toast)
    }

    /** Picks province, city and county in the region picker's lists. */
    private fun region(a: Activity, vararg names: String) {
        // Opens the picker once; each name is then chosen in whichever dialog is showing at that
        // moment, so names must come in province, city, county order.
        a.findViewById<View>(R.id.pcdTv).performClick()
        for (name in names) {
            // The latest dialog may still be the previous level's, or not yet filled, so the check
            // retries. It turns true only after a click was made, because clickOnItem's Unit
            // result is non-null, while a missing name or a hidden dialog yields null.
            Screens.waitUntil("the list with $name") {
                ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { d ->
                    val items = shadowOf(d).adapter
                    (0 until items.count).firstOrNull { items.getItem(it).toString() == name }?.let { shadowOf(d).clickOnItem(it) }
                } != null
            }
        }
    }

    /** A user's tap on the 2D map at a point: the click listener the screen registered gets it. */
    private fun tapMap(map: Activity, lat: Double, lng: Double) {
        val aMap = map.findViewById<MapView>(R.id.mapView).map
        // The AMap object keeps its implementation in a declared field whose type is named IAMap;
        // that field is opened by reflection and read.
        val core = AMap::class.java.declaredFields.first { it.type.simpleName == "IAMap" }.apply { isAccessible = true }.get(aMap)
        // Inside that object, the registered click listener is the first field typed
        // AMap.OnMapClickListener. It is then called directly with the point, as a real tap would
        // deliver it.
        val field = core.javaClass.declaredFields.first { it.type == AMap.OnMapClickListener::class.java }.apply { isAccessible = true }
        (field.get(core) as AMap.OnMapClickListener).onMapClick(LatLng(lat, lng))
    }

    /** J68 + J70: edit a row, then delete another; the list follows each time. */
    @Test
    fun editAndDeleteChangeTheList() {
        // book() has already waited for all five rows, so the lookups by name below find loaded
        // rows.
        val book = book()
        rows(book).first { text(it, R.id.fromNameTv) == "王强" }.performClick()
        // The edit screen is launched from the intent the row click started; the same intent is
        // handed back to book later through receiveResult.
        val (edit, intent) = forResult<EditAddressActivity>(book)
        // The form arrives prefilled with the chosen row's address before anything is typed.
        assertEquals("七宝镇七宝冷链仓库", text(edit.window.decorView, R.id.addressEt))
        type(edit, R.id.linkNameTv, "王小强")
        tapToast(edit, R.id.saveBt, "更新成功")
        assertTrue(edit.isFinishing)
        // Finishing the edit screen does not reach book by itself here. The result is delivered by
        // hand, and the list is then expected to reload showing the new name.
        shadowOf(book).receiveResult(intent, Activity.RESULT_OK, null)
        Screens.waitUntil("the edited row") { rows(book).any { text(it, R.id.fromNameTv) == "王小强" } }

        // The delete icon is looked up inside that row's own view, so it targets that entry; the
        // confirm dialog must be accepted before anything is removed.
        rows(book).first { text(it, R.id.fromNameTv) == "李娜" }.findViewById<View>(R.id.deleteIv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmTv).performClick()
        Screens.waitToast("删除成功")
        // Five rows less the deleted one leaves four.
        Screens.waitUntil("four rows") { rows(book).size == 4 }
        assertTrue(rows(book).none { text(it, R.id.fromNameTv) == "李娜" })
    }

    /** J69 typed: the form's checks in order, the region picker, then the typed address geocoded in the picked city. */
    @Test
    fun addTypedAddress() {
        val book = book()
        book.findViewById<View>(R.id.addBt).performClick()
        val (add, intent) = forResult<AddAddressActivity>(book)
        // Each failed save reveals the next check in turn: contact name, then a valid phone, then
        // the region. So the fields are filled one per step, in that order.
        tapToast(add, R.id.saveBt, "请输入联系人")
        type(add, R.id.linkNameTv, "刘洋")
        tapToast(add, R.id.saveBt, "请输入正确的联系人电话")
        type(add, R.id.linkPhoneTv, "13811112222")
        tapToast(add, R.id.saveBt, "请选择地址所在地区")
        // The map entry refuses to open before a region is picked.
        tapToast(add, R.id.mapLL, "请先选择省市区")
        region(add, "北京市", "北京市", "东城区")
        // Province and city share a name here, yet the label reads 北京市东城区, so the repeated city is
        // shown only once.
        assertEquals("北京市东城区", text(add.window.decorView, R.id.pcdTv))
        tapToast(add, R.id.saveBt, "请选择详细地址")
        // A place that cannot be found in the picked city is typed first and save rejects it; the
        // second name passes.
        type(add, R.id.addressEt, "无名小路")
        tapToast(add, R.id.saveBt, "请输入详细地址")
        type(add, R.id.addressEt, "王府井百货大楼")
        tapToast(add, R.id.saveBt, "保存成功")
        // The add screen sets RESULT_OK itself, but book still needs that result delivered below.
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        shadowOf(book).receiveResult(intent, Activity.RESULT_OK, null)
        // Six rows: the five from book() plus the new one. The row text joins the region label
        // with the typed detail.
        Screens.waitUntil("six rows") { rows(book).size == 6 }
        assertTrue(rows(book).any { text(it, R.id.fromAddressTv) == "北京市东城区王府井百货大楼" })
    }

    /** J69 from the map + J71: search, taps on the map, confirm; the picked place is saved. */
    @Test
    fun addAddressPickedOnTheMap() {
        val book = book()
        book.findViewById<View>(R.id.addBt).performClick()
        val (add, intent) = forResult<AddAddressActivity>(book)
        type(add, R.id.linkNameTv, "周婷")
        type(add, R.id.linkPhoneTv, "13822223333")
        region(add, "上海市", "上海市", "黄浦区")
        // Unlike in the typed flow, region() has already run here, so the map entry accepts the
        // click.
        add.findViewById<View>(R.id.mapLL).performClick()
        val (map, mapIntent) = forResult<LocationMapActivity>(add)
        assertTrue(Screens.visibleTexts(map).contains("选择详细地址"))
        // Confirming on the map with nothing chosen is rejected.
        tapToast(map, R.id.rightTv, "请选择一个地址")

        val search = map.findViewById<SearchView>(R.id.searchView)
        // Passing true to setQuery submits at once. An unknown name gives a toast, while a known
        // one makes the result list visible.
        search.setQuery("无名小路", true)
        Screens.waitToast("您输入的地址无效,请重新输入查询")
        search.setQuery("外滩", true)
        Screens.waitUntil("the search result") { map.findViewById<View>(R.id.adsRv).visibility == View.VISIBLE }

        // The point 10, 100 is refused with a toast; the tap at 31.2305, 121.4738 is accepted and
        // hides the result list.
        tapMap(map, 10.0, 100.0)
        Screens.waitToast("当前地址无效,请重新选取")
        tapMap(map, 31.2305, 121.4738)
        Screens.waitUntil("the tapped place") { map.findViewById<View>(R.id.adsRv).visibility == View.GONE }
        map.findViewById<View>(R.id.rightTv).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        // The map's resultIntent is passed on, and the add screen fills its address field from the
        // place the map returned.
        shadowOf(add).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).resultIntent)
        assertEquals("人民大道人民广场", text(add.window.decorView, R.id.addressEt))

        // No detail was typed in this flow; save uses the text the map filled in.
        tapToast(add, R.id.saveBt, "保存成功")
        shadowOf(book).receiveResult(intent, Activity.RESULT_OK, null)
        Screens.waitUntil("six rows") { rows(book).size == 6 }
        // The saved row joins the picked region with the address the map returned.
        assertTrue(rows(book).any { text(it, R.id.fromAddressTv) == "上海市黄浦区人民大道人民广场" })
    }
}
