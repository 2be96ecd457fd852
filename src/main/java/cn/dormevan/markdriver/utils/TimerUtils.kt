package cn.dormevan.markdriver.utils

import java.text.SimpleDateFormat
import java.util.Date

object TimerUtils {

    /** Formats a time in milliseconds with pattern, e.g. "yyyy-MM-dd HH:mm". */
    fun formatTime(time: Long, pattern: String): String = SimpleDateFormat(pattern).format(Date(time))

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    fun getCurrentTime(): String = formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")

    /** Month label of a time, e.g. "2024年03月", used to group records by month. */
    fun getMonthStr(time: Long): String = formatTime(time, "yyyy年MM月")
}
