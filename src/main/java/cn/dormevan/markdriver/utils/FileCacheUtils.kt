package cn.dormevan.markdriver.utils

import java.io.File
import java.text.DecimalFormat

object FileCacheUtils {

    /**
     * Total size of the files under dir, e.g. "0.00KB", "1.50MB".
     */
    fun getCacheSize(dir: File): String {
        val kb = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } / 1024.0
        val format = DecimalFormat("0.00")
        return when {
            kb < 1024 -> format.format(kb) + "KB"
            kb < 1024 * 1024 -> format.format(kb / 1024) + "MB"
            else -> format.format(kb / 1024 / 1024) + "GB"
        }
    }

    /**
     * Deletes everything under the directory at path; the directory itself stays.
     */
    fun cleanCustomCache(path: String) {
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }
}
