/*
 * Checks the app's crash path end to end. An activity throws during launch, and the exception is
 * handed to the default uncaught-exception handler, which must start DefaultErrorActivity. That
 * screen must then report the crash to the backend, show the trace in a details dialog whose
 * neutral button copies it to the clipboard, and restart the app into LoadingActivity. The report
 * is detected by capturing System.out while the screen starts.
 */
package cn.dormevan.markdriver.crash

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.dormevan.markdriver.LoadingActivity
import cn.dormevan.markdriver.MarkItemActivity
import cn.dormevan.markdriver.Screens
import cn.quavobex.alib.crash.DefaultErrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** J10: an exception in a screen opens the crash screen, which reports it to the backend and restarts the app. */
@RunWith(RobolectricTestRunner::class)
class CrashScreenTest {

    @Before
    fun backend() {
        // The bug report is sent to this backend, whose output the test reads below.
        Screens.freshBackend()
    }

    /**
     * Searches the window's views depth first for a Button whose text equals text; it throws if
     * none is found.
     */
    private fun Activity.button(text: String): Button {
        fun find(v: View): Button? = if (v is Button && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }

    @Test
    fun aCrashShowsTheErrorScreenReportsItAndRestarts() {
        val app = RuntimeEnvironment.getApplication()
        // the agreement page opened without its title and url throws in onCreate
        val thrown = try {
            // Launching with no extras throws in onCreate. A normal return yields null, and the !!
            // below then fails the test.
            Screens.launch<Activity>(Intent(app, MarkItemActivity::class.java))
            null
        } catch (e: Throwable) {
            e
        }!!
        // as Android does with what the main thread throws: the default handler the app installed at start
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, thrown)
        // The handler must have started the error screen.
        val crash = shadowOf(app).nextStartedActivity
        assertEquals(DefaultErrorActivity::class.java.name, crash.component!!.className)

        val out = System.out
        val printed = ByteArrayOutputStream()
        // Captures stdout as UTF-8, where the backend's "[bug report]" line appears.
        System.setOut(PrintStream(printed, true, "UTF-8"))
        val screen = try {
            Screens.launch<DefaultErrorActivity>(crash).also {
                Screens.waitUntil("the bug report at the backend") { printed.toString("UTF-8").contains("[bug report]") }
            }
        } finally {
            // Restored in finally, so stdout comes back even if the wait times out.
            System.setOut(out)
        }
        // Only text after the marker is checked, so the report itself must carry the failing
        // frame.
        assertTrue(printed.toString("UTF-8").substringAfter("[bug report]").contains("MarkItemActivity.onCreate"))

        screen.button("错误详情").performClick()
        val details = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("错误详情", shadowOf(details).title.toString())
        assertTrue(shadowOf(details).message.contains("MarkItemActivity.onCreate"))
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Runs the posted work from the click before the clipboard is read.
        ShadowLooper.idleMainLooper()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertTrue(clip.contains("MarkItemActivity.onCreate"))

        screen.button("重启应用").performClick()
        assertTrue(screen.isFinishing)
        val restart = shadowOf(app).nextStartedActivity
        // CLEAR_TASK means the restart replaces the old task instead of stacking on it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The restart intent must open LoadingActivity.
        assertTrue(Screens.launch<Activity>(restart) is LoadingActivity)
    }
}
