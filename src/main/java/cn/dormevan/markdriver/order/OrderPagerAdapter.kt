/*
 * Feeds SpecialOrderFragment's ViewPager. The page count and the pages come directly from the
 * owner's fragments list, while titles are fixed by position, so the list order and the title
 * order must line up.
 */
package cn.dormevan.markdriver.order

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

class OrderPagerAdapter(fm: FragmentManager, private val owner: SpecialOrderFragment) : FragmentPagerAdapter(fm) {
    /**
     * Positions 0 to 4 each have their own title; position 5 and anything past it fall to the else
     * title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "全部"
            1 -> "待支付"
            2 -> "待接单"
            3 -> "待到场"
            4 -> "待签收"
            else -> "已完成"
        }
    }

    override fun getItem(position: Int): Fragment {
        return owner.fragments[position]
    }

    override fun getCount(): Int {
        return owner.fragments.size
    }

    // A page the fragment manager kept replaces the new instance in the owner's list.
    override fun instantiateItem(container: ViewGroup, position: Int) =
        super.instantiateItem(container, position).also { owner.fragments[position] = it as OrderListFragment }

}
