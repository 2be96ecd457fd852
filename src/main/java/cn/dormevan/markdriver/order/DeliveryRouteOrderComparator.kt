package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail

class DeliveryRouteOrderComparator : Comparator<RequesterOrderDetail.RouteInfo> {

    override fun compare(a: RequesterOrderDetail.RouteInfo, b: RequesterOrderDetail.RouteInfo): Int {
        // Same ordering as PickupRouteOrderComparator: ascending orderno, nulls first.
        return compareValues(a.orderno, b.orderno)
    }
}
