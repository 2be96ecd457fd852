/*
 * Checks Fragment.timeAgo against timestamps formatted a set span before now, one for each tier,
 * and also against an old date and a future one.
 */
package cn.dormevan.markdriver.base

import android.support.v4.app.Fragment
import com.cyriza.qingdaoproject.base.timeAgo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {

    /**
     * Formats the wall-clock time millis before now to whole seconds; a negative millis gives a
     * time in the future.
     */
    private fun ago(millis: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - millis)

    @Test
    fun timeAgoPicksTheLargestTierInRange() {
        val fragment = Fragment()
        val minute = 60_000L
        val day = 24 * 60 * minute
        assertEquals("刚刚", fragment.timeAgo(ago(30_000)))
        assertEquals("5分钟前", fragment.timeAgo(ago(5 * minute)))
        assertEquals("3小时前", fragment.timeAgo(ago(3 * 60 * minute)))
        assertEquals("2天前", fragment.timeAgo(ago(2 * day)))
        // The span is counted in whole units: 15 days is expected as 2 weeks, and 45 days as 1
        // month.
        assertEquals("2周前", fragment.timeAgo(ago(15 * day)))
        assertEquals("1月前", fragment.timeAgo(ago(45 * day)))
        val old = ago(200 * day)
        // Past the month tier, only the stamp's own yyyy-MM-dd part comes back.
        assertEquals(old.substring(0, 10), fragment.timeAgo(old))
        // A time one day ahead gives an empty string.
        assertEquals("", fragment.timeAgo(ago(-day)))
    }
}
