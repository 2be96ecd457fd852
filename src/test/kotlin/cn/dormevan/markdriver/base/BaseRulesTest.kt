package cn.dormevan.markdriver.base

import android.support.v4.app.Fragment
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.service.RequesterCarList
import cn.dormevan.markdriver.service.RequesterDataBase
import cn.dormevan.markdriver.utils.StringUtils
import com.cyriza.qingdaoproject.base.timeAgo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {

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
        assertEquals("2周前", fragment.timeAgo(ago(15 * day)))
        assertEquals("1月前", fragment.timeAgo(ago(45 * day)))
        val old = ago(200 * day)
        assertEquals(old.substring(0, 10), fragment.timeAgo(old))
        assertEquals("", fragment.timeAgo(ago(-day)))
    }

    @Test
    fun stringChecks() {
        assertEquals("12.5", StringUtils.subZeroAndDot("12.50"))
        assertEquals("3", StringUtils.subZeroAndDot("3.00"))
        assertEquals("100", StringUtils.subZeroAndDot("100"))
        assertEquals("0", StringUtils.subZeroAndDot("0.0"))

        assertTrue(StringUtils.isPhone("13812345678"))
        assertFalse(StringUtils.isPhone("12812345678"))
        assertFalse(StringUtils.isPhone("1381234567"))

        assertTrue(StringUtils.isIDCard("11010519491231002X"))
        assertTrue(StringUtils.isIDCard("110105491231002"))
        assertFalse(StringUtils.isIDCard("1101051949123100"))

        assertTrue(StringUtils.valicodePwd("abc123"))
        assertFalse(StringUtils.valicodePwd("abcdef"))
        assertFalse(StringUtils.valicodePwd("ab12"))
        assertFalse(StringUtils.valicodePwd("abc123abc123abc"))
        assertFalse(StringUtils.valicodePwd("abc 123"))
    }

    @Test
    fun dictionaryListsSurviveARestart() {
        val goods = RequesterDataBase().Data().apply { dataCode = "1"; dataName = "冷冻品" }
        val pattern = RequesterDataBase().Data().apply { dataCode = "2"; dataName = "一装一卸" }
        val car = RequesterCarList().List().apply { id = "7"; freightCarSize = "4.2"; freightCarLoadArea = "2"; freightCarVolume = "16" }

        // Assigned, as LoadingActivity does, and changed in place, as the release screens do.
        RespModule.hwList = arrayListOf(goods)
        RespModule.cx1List = arrayListOf(car)
        RespModule.zxList.clear()
        RespModule.zxList.addAll(listOf(pattern))
        assertEquals(listOf("一装一卸"), RespModule.zxStrList)

        // What a new process would read back from the stored JSON.
        fun <H : Any> stored(key: String, holder: Class<H>): H {
            val json by Preference(key, "")
            return Gson().fromJson(json, holder)
        }
        assertEquals("冷冻品", stored(Constants.SP_KEY_DATA_HW, BD::class.java).data.single().dataName)
        assertEquals("2", stored(Constants.SP_KEY_DATA_ZX, BD::class.java).data.single().dataCode)
        assertEquals("7", stored(Constants.SP_KEY_DATA_CX + "1", CX::class.java).data.single().id)
        assertEquals(listOf("4.2米  可装2吨16方"), RespModule.cx1StrList)
    }
}
