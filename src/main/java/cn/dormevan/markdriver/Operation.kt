/*
 * Enumerates nine named operation kinds, with no values or behavior attached.
 */
package cn.dormevan.markdriver

enum class Operation{
    DAILY_ACTIVITY,
    ENTER_ORDER,
    ENTER_AUTHENT,
    RELEASE_ORDER,
    RELEASE_AUTHENT,
    ROBBING,
    RECHARGE,
    DRAWING,
    UP_VIPCAR
}
