package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail

/**
 * Orders by orderno; any element that is not a RouteInfo throws ClassCastException.
 */
class OrderSpecialAgainComparator<in T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as RequesterOrderDetail.RouteInfo).orderno, (o1 as RequesterOrderDetail.RouteInfo).orderno)
    }
}
