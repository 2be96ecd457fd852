package cn.dormevan.markdriver

import android.support.v4.view.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** J1/J2: the app starts from the manifest's launcher; the guide on the first run, the timer after it, then login. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun backend() {
        Screens.freshBackend()
    }

    @Test
    fun launcherGoesThroughGuideThenTimerToLogin() {
        val first = Screens.launcher()
        assertTrue(first is LoadingActivity)
        val pager = first.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 2
        ShadowLooper.idleMainLooper()
        pager.getChildAt(2).performClick()
        assertTrue(Screens.next<android.app.Activity>() is LoginActivity)

        // the dictionaries the splash preloads reached RespModule from the stand-in
        Screens.waitUntil("dictionaries") { cn.dormevan.markdriver.base.RespModule.hwList.isNotEmpty() }

        val second = Screens.launcher()
        assertEquals(android.view.View.GONE, second.findViewById<ViewPager>(R.id.viewPager).visibility)
        shadowOf(second.mainLooper).idleFor(Duration.ofSeconds(3))
        assertTrue(second.isFinishing)
        assertTrue(Screens.next<android.app.Activity>() is LoginActivity)
    }
}
