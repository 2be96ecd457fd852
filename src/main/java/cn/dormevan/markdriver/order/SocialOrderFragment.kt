/*
 * Shows a tabbed pager of nine order lists. Each list fragment gets flag 1 plus a state and
 * is_appraise pair, which selects the orders it lists. onViewCreated builds the fragments, puts
 * them behind a FragmentPagerAdapter on the child fragment manager, and binds a scrollable
 * TabLayout to the pager. The fragments list is shared state: the adapter swaps in the instances
 * it actually attaches. Both page selection and the public refreshData reload the entry at the
 * current position.
 */
package cn.dormevan.markdriver.order

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dormevan.markdriver.R

class SocialOrderFragment : Fragment() {
    /**
     * Indexed by pager position, so its size and order must stay in step with getPageTitle.
     */
    private var fragments = ArrayList<OrderListFragment>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s_order, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order of these adds must match the titles in getPageTitle; state -1 is the 全部 tab. A view
        // built again starts the list afresh; the pager puts back the pages its fragment manager
        // kept (instantiateItem below).
        fragments.clear()
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", -1)
            }
        })
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 15)
            }
        })
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 3)
            }
        })
       fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 2)
            }
        })
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 5)
            }
        })
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 11)
            }
        })
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 12)//已完成
            }
        })
       // This is the same state 12 as the page before, but with is_appraise 0; the pair backs the
       // 待评价 tab at position 7.
       fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 0)
                putInt("state", 12)
            }
        })
        fragments.add(OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("flag", 1)
                putInt("is_appraise", 1)
                putInt("state", 0)
            }
        })

        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = fragments.size
            override fun getItem(position: Int): Fragment = fragments[position]
            // The manager may hand back a fragment it kept instead of calling getItem. Storing
            // that instance means refreshData reaches the attached fragment and not an unattached
            // copy.
            override fun instantiateItem(container: ViewGroup, position: Int) =
                super.instantiateItem(container, position).also { fragments[position] = it as OrderListFragment }
            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> "全部"
                    1 -> "竞价中"
                    2 -> "待接单"
                    3 -> "待支付"
                    4 -> "待到场"
                    5 -> "待签收"
                    6 -> "已完成"
                    7 -> "待评价"
                    8 -> "已取消"
                    else -> ""
                }
            }
        }
        // Keeps up to three pages on each side of the current one alive, so nearby lists survive
        // swipes; reloading is tied to selection instead.
        viewPager.offscreenPageLimit=3
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Each selection reloads that page's list. For example, swiping to 待支付 calls
                // refreshData on fragments[3], the state 2 list.
                fragments[position].refreshData()
            }

        })

        // Builds one tab per adapter page, with its text taken from getPageTitle.
        view.findViewById<TabLayout>(R.id.tabLayout)
                .setupWithViewPager(view.findViewById(R.id.viewPager))
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        // Scrollable mode lets nine tabs run past the screen width instead of being squeezed.
        tabLayout.tabMode=TabLayout.MODE_SCROLLABLE


    }
    fun refreshData(){
        // view!! throws if this is called before the view exists or after it is destroyed. The
        // pager's current item picks which list reloads.
        val viewPager = view!!.findViewById<ViewPager>(R.id.viewPager)
        fragments[viewPager.currentItem].refreshData()
    }
}
