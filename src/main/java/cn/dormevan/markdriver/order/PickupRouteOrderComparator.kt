/*
 * Orders route stops by ascending orderno. compareValues puts a null orderno before any non-null
 * one.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail

class PickupRouteOrderComparator : Comparator<RequesterOrderDetail.RouteInfo> {

    override fun compare(a: RequesterOrderDetail.RouteInfo, b: RequesterOrderDetail.RouteInfo): Int {
        return compareValues(a.orderno, b.orderno)
    }
}
