/*
 * Base for fragments that must implement refreshData to reload their UI; ARG_POINT_NUM is a shared
 * argument key.
 */
package cn.dormevan.markdriver.base

import android.support.v4.app.Fragment

abstract class BaseFragment : Fragment() {

    companion object {
        var ARG_POINT_NUM = "arg_point_num"
    }

    abstract fun refreshData() //刷新UI


}
