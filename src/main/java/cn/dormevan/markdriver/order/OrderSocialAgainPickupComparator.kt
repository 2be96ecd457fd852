/*
 * Orders RouteInfo entries by ascending orderno using compareValues, so a null orderno sorts
 * first; every element must be a RouteInfo.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail
import java.util.Comparator
import kotlin.comparisons.compareValues

class OrderSocialAgainPickupComparator<T> : Comparator<T> {


    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as RequesterOrderDetail.RouteInfo).orderno,
            (o2 as RequesterOrderDetail.RouteInfo).orderno)
    }
}
