/*
 * Declares an empty support-library Fragment with no layout or behaviour.
 */
package cn.dormevan.markdriver.point

import android.support.v4.app.Fragment

class PointFragment : Fragment()
