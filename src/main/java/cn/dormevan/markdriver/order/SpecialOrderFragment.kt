/*
 * Hosts the order list as six tabbed OrderListFragment pages in a ViewPager. onViewCreated
 * rebuilds the fragments list, wires it to OrderPagerAdapter through the child fragment manager,
 * links the TabLayout, and picks the starting page from this fragment's own "flag" argument. The
 * adapter and the page-change listener both index into the same fragments list, so its order
 * decides which state each tab shows. Selecting a page and calling refreshData both reload only
 * the page in view.
 */
package cn.dormevan.markdriver.order

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.dormevan.markdriver.R
import com.cyriza.qingdaoproject.base.requireView

class SpecialOrderFragment : Fragment() {
    var fragments = ArrayList<OrderListFragment>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s_order, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Page order must match OrderPagerAdapter titles: state -1 for all, then 2, 3, 5, 11, 12.
        // Every page gets flag 2. A view built again starts the list afresh; OrderPagerAdapter puts
        // back the pages the fragment manager kept.
        fragments.clear()
        fragments.add(OrderListFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putInt("flag", 2)
                bundle.putInt("state", -1)
            }
        })
        fragments.add(OrderListFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putInt("flag", 2)
                bundle.putInt("state", 2)
            }
        })
        fragments.add(OrderListFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putInt("flag", 2)
                bundle.putInt("state", 3)
            }
        })
        fragments.add(OrderListFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putInt("flag", 2)
                bundle.putInt("state", 5)
            }
        })
        fragments.add(OrderListFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putInt("flag", 2)
                bundle.putInt("state", 11)
            }
        })
        fragments.add(OrderListFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putInt("flag", 2)
                bundle.putInt("state", 12)
            }
        })
        requireView().findViewById<ViewPager>(R.id.viewPager).run {
            adapter = OrderPagerAdapter(childFragmentManager, this@SpecialOrderFragment)
            // Keeps up to three pages built on each side of the current one, so from page 0, pages
            // 1 to 3 stay built while 4 and 5 do not.
            offscreenPageLimit = 3
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Asks the newly selected page to refresh its list on each tab switch.
                override fun onPageSelected(position: Int) {
                    fragments[position].refreshData()
                }

            })
        }

        // Tabs take their titles from the adapter's getPageTitle; scrollable mode lets the six
        // titles scroll instead of being squeezed to the width.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        // the "flag" argument selects the initial page
        arguments?.run {
            // Bundle.getInt returns 0 when "flag" is missing, so arguments without it open page 0.
            // Only -1 leaves the pager where it is, and a value of 4 opens the fifth tab. Null
            // arguments skip this step entirely.
            val position = getInt("flag")
            if (position != -1) requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
        }
    }

    fun refreshData() {
        // Only the current page is refreshed; pages kept offscreen stay as they are until
        // selected.
        if (requireView().findViewById<ViewPager>(R.id.viewPager) != null) {
            fragments[requireView().findViewById<ViewPager>(R.id.viewPager).currentItem].refreshData()
        }
    }
}
