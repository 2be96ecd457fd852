/*
 * Serializable wrapper around a mutable list of RequesterCarList.List entries, initially empty.
 */
package cn.dormevan.markdriver.base

import cn.dormevan.markdriver.service.RequesterCarList
import java.io.Serializable

class CarListHolder:Serializable {
    var data = arrayListOf<RequesterCarList.List>()
}
