package cn.dormevan.markdriver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import backend.BackendStub
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Test support: a fresh backend stand-in per test, screens started the way Android starts them
 * (from the intents the app sends), and waiting on the main looper for the network core's answers.
 */
object Screens {

    /** The stand-in's seeded account (stubs/server/resources/backend/seed.json). */
    const val PHONE = "13800138000"
    const val PASSWORD = "abc12345"
    const val PAY_PASSWORD = "123456"

    var backend: BackendStub? = null

    /** Starts a fresh stand-in (seed reloaded) and points the network core at it through `backend.url`. */
    fun freshBackend(): BackendStub {
        backend?.stop()
        // Each test is a new process: FileProvider would keep the storage roots of the test it first served.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        return BackendStub.start(0).also {
            backend = it
            System.setProperty("backend.url", it.url())
        }
    }

    /** The launcher activity of the manifest, started as the home screen starts it. */
    fun launcher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the next activity the app asks for (waiting for answers on the way); fails when it asks for none. */
    fun <T : Activity> next(): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil("an activity to be started") { app.peekNextStartedActivity() != null }
        return launch(app.nextStartedActivity)
    }

    /** Logs in on the login screen's password tab as a user does; returns the main screen it opens. */
    fun login(phone: String = PHONE, password: String = PASSWORD): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val login = launch<FragmentActivity>(Intent(app, LoginActivity::class.java))
        val tab = login.supportFragmentManager.fragments.filterIsInstance<LoginByPwdFragment>().first().view!!
        tab.findViewById<EditText>(R.id.nameEt).setText(phone)
        tab.findViewById<EditText>(R.id.pwdEt).setText(password)
        tab.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        tab.findViewById<Button>(R.id.loginBt).performClick()
        return launch(started(MainActivity::class.java))
    }

    /** Registers [phone] on the app's register screen (code from the stand-in's SMS); returns the main screen it opens. */
    fun register(phone: String): MainActivity {
        val reg = launch<Activity>(Intent(RuntimeEnvironment.getApplication(), RegisterActivity::class.java))
        reg.findViewById<EditText>(R.id.phoneEt).setText(phone)
        reg.findViewById<View>(R.id.codeBt).performClick()
        waitUntil("the SMS code") { backend!!.lastCode(phone) != null }
        reg.findViewById<EditText>(R.id.codeEt).setText(backend!!.lastCode(phone))
        reg.findViewById<EditText>(R.id.pwdEt).setText(PASSWORD)
        reg.findViewById<EditText>(R.id.pwd2Et).setText(PASSWORD)
        reg.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        reg.findViewById<View>(R.id.nextBt).performClick()
        return launch(started(MainActivity::class.java))
    }

    /** The intent of the activity the app asks for next, once it asks for [cls]. */
    fun started(cls: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil(cls.simpleName) { app.peekNextStartedActivity()?.component?.className == cls.name }
        return app.nextStartedActivity
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Runs the main looper until [done] holds (network answers arrive from other threads). */
    fun waitUntil(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Waits until no call is open: none in the network core, none over HTTP (images too) and none at the stand-in. */
    fun waitUntilNoCallIsOpen(what: String) = waitUntil(what) {
        Thread.getAllStackTraces().values.none { s ->
            s.any {
                it.className == "cn.quavobex.alib.network.ABaseAndroidRequester\$Call" || it.className.startsWith("sun.net.www.protocol.http.") ||
                    it.className == BackendStub::class.java.name && it.methodName == "handle"
            }
        }
    }

    /** Waits until the latest toast says [text]. */
    fun waitToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /** The texts a user sees on the activity, in layout order. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the activity's window into a PNG (needs Robolectric's native graphics mode). */
    fun screenshot(activity: Activity, file: File, width: Int, height: Int) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
