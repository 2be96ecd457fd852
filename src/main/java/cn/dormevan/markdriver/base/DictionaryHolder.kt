/*
 * Serializable wrapper around a mutable list of RequesterDataBase.Data entries, initially empty.
 */
package cn.dormevan.markdriver.base

import cn.dormevan.markdriver.service.RequesterDataBase
import java.io.Serializable

class DictionaryHolder:Serializable {
    var data = arrayListOf<RequesterDataBase.Data>()
}
