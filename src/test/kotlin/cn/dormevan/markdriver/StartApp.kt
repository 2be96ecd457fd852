package cn.dormevan.markdriver

import android.support.v4.view.ViewPager
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the backend stand-in, launches the app from the manifest's launcher
 * activity under Robolectric, goes through the splash, and prints what is on screen with a PNG of it.
 * Not part of `mvn test` (the name does not end in Test); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val backend = Screens.freshBackend()
        println("Backend stand-in: " + backend.url())
        val splash = Screens.launcher()
        println("Launched: " + splash.javaClass.name)
        val pager = splash.findViewById<ViewPager>(R.id.viewPager)
        if (pager != null && pager.visibility == View.VISIBLE) {
            // first run: the guide pages; the last one leads on when tapped
            pager.currentItem = 2
            ShadowLooper.idleMainLooper()
            pager.getChildAt(2).performClick()
        } else {
            shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(3))
        }
        val screen = Screens.next<android.app.Activity>()
        ShadowLooper.idleMainLooper()
        println("On screen: " + screen.javaClass.name)
        Screens.visibleTexts(screen).forEach { println("  | $it") }
        val png = File("target/start-screen.png").absoluteFile
        Screens.screenshot(screen, png, 720, 1280)
        println("Screenshot: $png")
    }
}
