package cn.dormevan.markdriver.mine

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.dormevan.markdriver.MainActivity
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.Screens.text
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import com.bumptech.glide.request.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Support for the personal-center tests: a new account, the Mine tab, the system picker's answer, the remind dialog. */
object MineScreens {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Selects the personal-center tab (leaving it first when it is already shown) and waits for the profile. */
    fun mine(main: MainActivity): View {
        val bar = main.findViewById<View>(R.id.viewPager).parent as ViewGroup // the pages hold tab bars of their own
        val tabs = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single()
        if (tabs.selectedTabPosition == 3) tabs.getTabAt(2)!!.select()
        val view = main.fragments[3].view!!
        view.findViewById<TextView>(R.id.pointTv).text = ""
        tabs.getTabAt(3)!!.select()
        Screens.waitUntil("the profile") { view.findViewById<TextView>(R.id.pointTv).text.startsWith("积分") }
        return view
    }

    /** Starts the activity the app asked for last and keeps its controller (to follow a recreate). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> nextController(): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity was started")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
    }

    /** A small real image: a solid square, as PNG (or JPEG for a .jpg name). */
    fun write(file: File, rgb: Int, size: Int = 64) {
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) img.setRGB(x, y, rgb)
        file.parentFile?.mkdirs()
        ImageIO.write(img, if (file.name.endsWith(".jpg")) "jpg" else "png", file)
    }

    /** Answers the picker [host] started (ACTION_GET_CONTENT) with a new photo [name] from the media store; returns its path. */
    fun pick(host: Activity, name: String, rgb: Int = 0x2060c0): String {
        val request = shadowOf(host).nextStartedActivityForResult ?: throw AssertionError("no picker was started")
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals(request.intent, shadowOf(app).nextStartedActivity)
        val resolver = host.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        })!!
        val path = resolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        write(File(path), rgb)
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return path
    }

    /** Waits until Glide has loaded the picked photo into [id] (until then its placeholder shows). */
    fun photoShown(host: Activity, id: Int) = Screens.waitUntil("the picked photo") { (host.findViewById<View>(id).tag as? Request)?.isComplete == true }

    /** The remind dialog shown last: its message. */
    fun remind(): String = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.remindTv).text.toString()

    fun confirm() = ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.confirmTv).performClick()

    fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()

    /** Mine → 认证 → the role [card] chosen; returns the auth screen it opens. */
    fun <T : Activity> role(main: MainActivity, card: Int): ActivityController<T> {
        click(mine(main), R.id.authenticationTv)
        val roles = Screens.next<AuthenticationActivity>()
        assertEquals("请选择认证角色", text(roles, R.id.titleView))
        roles.findViewById<View>(card).performClick()
        assertTrue(roles.isFinishing)
        return nextController()
    }

    /** Submits and waits for the recreated screen to show the record in review. */
    fun <T : Activity> submitted(c: ActivityController<T>): T {
        val old = c.get()
        old.findViewById<View>(R.id.optionBt).performClick()
        Screens.waitUntil("the screen in review") { c.get() !== old && text(c.get(), R.id.statusTv) == "认证中" }
        return c.get()
    }
}
