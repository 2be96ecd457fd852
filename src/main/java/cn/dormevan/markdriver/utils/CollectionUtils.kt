package cn.dormevan.markdriver.utils

object CollectionUtils {

    /** A null collection counts as empty. */
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
