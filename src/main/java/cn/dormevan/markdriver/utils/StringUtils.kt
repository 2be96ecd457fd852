package cn.dormevan.markdriver.utils

object StringUtils {

    /**
     * Drops trailing zeros after a decimal point, and the point itself if nothing is left:
     * "12.50" → "12.5", "3.00" → "3", "100" stays "100".
     */
    fun subZeroAndDot(s: String?): String? =
            if (s != null && s.indexOf(".") > 0) s.replace(Regex("0+$"), "").replace(Regex("\\.$"), "") else s

    fun isEmpty(s: String?): Boolean = s == null || s.isEmpty()

    /** An 11-digit mainland mobile number: 1, then 3–9, then nine digits. */
    fun isPhone(s: String): Boolean = s.matches(Regex("1[3-9]\\d{9}"))

    /** A resident ID number: 15 digits, or 17 digits and a digit or X. */
    fun isIDCard(s: String): Boolean = s.matches(Regex("\\d{15}|\\d{17}[\\dXx]"))

    /** 6–14 characters, letters and digits only, with at least one of each. */
    fun valicodePwd(s: String): Boolean = s.matches(Regex("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,14}"))

    /** Message text as shown in a TextView: markup tags removed, ends trimmed. */
    fun resetMsg(s: String?): String? = s?.replace(Regex("<[^>]*>"), "")?.trim()
}
