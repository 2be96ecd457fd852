package cn.dormevan.markdriver.bigimg

import java.io.Serializable

/**
 * One picture handed to ViewPagerImageActivity: index is 0-based, uri is what Glide loads.
 */
class ImgsObject : Serializable {
    var index = 0
    var name = ""
    var totalSize = 0
    var uri = ""
}
