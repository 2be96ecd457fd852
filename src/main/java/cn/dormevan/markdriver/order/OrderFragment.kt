/*
 * Shows order pages in a swipeable pager with a tab strip above it. The first page is always a
 * SocialOrderFragment, and a SpecialOrderFragment is added only when RespModule.isSocialOnly() is
 * false. The fragments list is shared by the pager adapter, the navigator adapter, the page
 * listener and refreshData, so list index equals pager position everywhere. Selecting a page,
 * whether by swipe or by tapping a tab, refreshes that page. refreshData forwards to whichever
 * page is current.
 */
package cn.dormevan.markdriver.order

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.RespModule

import com.cyriza.qingdaoproject.base.setselector
import com.cyriza.qingdaoproject.base.statusBarHeight

import kotlinx.android.synthetic.main.fragment_order.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class OrderFragment: BaseFragment() {

    /**
     * Holds the page fragments in pager order. Entries are replaced by the instances the pager
     * actually attaches, so later refresh calls reach live fragments.
     */
    private var fragments = java.util.ArrayList<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        navigationLayout.setPadding(0, (activity as AppCompatActivity).statusBarHeight, 0, 0)

        // A view built again (back stack, configuration change) starts the list afresh; the pager
        // puts back the pages its fragment manager kept (instantiateItem below).
        fragments.clear()
        fragments.add(SocialOrderFragment())
        // When RespModule.isSocialOnly() is true only one tab exists; pager and navigator counts both
        // follow fragments.size.
        if (!RespModule.isSocialOnly()) {
            fragments.add(SpecialOrderFragment())
        }

        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // that position yet.
            override fun getItem(i: Int) = fragments[i]

            override fun getCount() = fragments.size

            // After a restore, the manager returns its kept fragment instead of the new list
            // entry. Writing that instance back stops refreshData from reaching a detached copy.
            override fun instantiateItem(container: ViewGroup, position: Int) =
                super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

            override fun getPageTitle(position: Int): CharSequence? {
                // Position 0 gets the first title, and every other position gets the second.
                return if (position == 0) "订单" else "专车订单"
            }

        }
        // There are at most two pages, so once a page is created it stays alive while the user
        // swipes between them.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The cast depends on the list order above: index 0 is always social, and any
                // other index is special.
                if (position == 0) {
                    (fragments[position] as SocialOrderFragment).refreshData()
                }else{
                    (fragments[position] as SpecialOrderFragment).refreshData()
                }
            }

        })
        // Line indicator under the tab titles
        val navigator = CommonNavigator(activity)
        // With adjust mode off, tabs keep their own width instead of sharing the navigator's width
        // equally.
        navigator.isAdjustMode = false
        navigator.adapter = object : CommonNavigatorAdapter(){
            override fun getCount() = fragments.size

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(activity)
                // MODE_EXACTLY draws the line at lineWidth (80) regardless of title width. A
                // radius of 5, half the 10 height, rounds the ends fully.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = 80f
                indicator.lineHeight = 10f
                indicator.roundRadius = 5f
                indicator.setColors(navigator.resources.getColor(R.color.colorPrimary))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = CommonPagerTitleView(activity)
                titleView.setContentView(R.layout.tab_item)
                val tvTitle = titleView.findViewById<TextView>(R.id.tabTitle)
                tvTitle.setselector(Color.parseColor("#333333"), Color.parseColor("#5b89ff"))
                // The title comes from the pager adapter, so tab text and page titles share one
                // source.
                tvTitle.text = viewPager.adapter?.getPageTitle(index)
                titleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onDeselected(index: Int, totalCount: Int) {
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        // Selection is driven only by the scroll callbacks. onSelected and
                        // onDeselected are left empty, so the flag flips as a tab enters or
                        // leaves.
                        tvTitle.isSelected = true
                    }

                    override fun onSelected(index: Int, totalCount: Int) {
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        tvTitle.isSelected = false
                    }
                }
                titleView.setOnClickListener {
                    // Changing the page this way also fires onPageSelected, which refreshes the
                    // chosen page.
                    viewPager.setCurrentItem(index)
                }
                return titleView
            }
        }
        magicIndicator.navigator = navigator
        // Binding forwards pager scroll events to the indicator, and those events trigger onEnter
        // and onLeave above.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    override fun refreshData() {
        // The synthetic viewPager is null before the view exists or after it is destroyed, so
        // calls made then do nothing.
        if (viewPager != null) {
            // The page type is checked with `is` rather than by position, so either page order
            // works here.
            if (fragments[viewPager.currentItem] is SocialOrderFragment) {
                (fragments[viewPager.currentItem] as SocialOrderFragment).refreshData()
            }else{
                (fragments[viewPager.currentItem] as SpecialOrderFragment).refreshData()
            }
        }
    }
}
