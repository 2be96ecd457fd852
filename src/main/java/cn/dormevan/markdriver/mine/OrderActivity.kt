/*
 * Shows the user's orders as two swipeable pages, with social-capacity orders first and
 * special-car orders second, under a MagicIndicator tab bar. The fragments list fixes that order,
 * and the pager adapter, the tab adapter, the page listener, the start-up handler and refreshData
 * all rely on it by index. Selecting a page refreshes that page's data. No selection event fires
 * for the first page, so a message sent 200 ms after onCreate either jumps to the special page
 * when a flag extra was passed or refreshes the social page directly.
 */
package cn.dormevan.markdriver.mine

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.widget.TextView
import android.support.v4.view.ViewPager
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.order.SocialOrderFragment
import cn.dormevan.markdriver.order.SpecialOrderFragment
import com.cyriza.qingdaoproject.base.setselector
import kotlinx.android.synthetic.main.activity_order.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class OrderActivity : BaseActivity() {

    /**
     * Index 0 must stay a SocialOrderFragment and index 1 a SpecialOrderFragment, because the
     * casts below assume it.
     */
    var fragments = ArrayList<Fragment>()

    // Delayed start-up message: open the special-order tab when a flag was passed, otherwise refresh social orders
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                101 -> {
                    // -1 is the default when the extra is absent. Moving to page 1 fires
                    // onPageSelected, which refreshes that page, so only the stay-on-page-0 case
                    // needs an explicit refresh.
                    if (intent.getIntExtra("flag", -1) != -1)
                        viewPager.currentItem = 1
                    else
                        (fragments[0] as SocialOrderFragment).refreshData()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        setTitleText("我的订单")
        hideToolBar()
        mybackBt.setOnClickListener {
            onBackPressed()
        }

        fragments.add(SocialOrderFragment())
        val fragment = SpecialOrderFragment()
        val bundle = Bundle()
        // Forwards the same flag, or -1 when it is missing, so the special-order page can read it
        // from its arguments.
        bundle.putInt("flag", intent.getIntExtra("flag", -1))
        fragment.arguments = bundle
        fragments.add(fragment)

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragments.size

            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) "社会运力" else "专车订单"
            }

            override fun getItem(position: Int) = fragments[position]


        }
        // With a limit of 2, both pages keep their views while off screen.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Fires only when the selected page changes, not for the initial page; the position
            // picks which fragment type to cast to.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    (fragments[position] as SocialOrderFragment).refreshData()
                } else {
                    (fragments[position] as SpecialOrderFragment).refreshData()
                }
            }

        })

        magicIndicator.let {
            val navigator = CommonNavigator(this)
            navigator.isAdjustMode = false
            navigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    val indicator = LinePagerIndicator(this@OrderActivity)
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    // An 80 by 10 line with corner radius 5 has a radius of half the height, so
                    // its ends are fully rounded.
                    indicator.lineWidth = 80f
                    indicator.lineHeight = 10f
                    indicator.roundRadius = 5f
                    indicator.setColors(navigator.resources.getColor(R.color.colorPrimary))
                    return indicator
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    val view = CommonPagerTitleView(this@OrderActivity)
                    view.setContentView(R.layout.tab_item)
                    val tabTitle = view.findViewById<TextView>(R.id.tabTitle)
                    tabTitle.setselector(Color.parseColor("#333333"), Color.parseColor("#5b89ff") )
                    // The tab text comes from the pager adapter, so the tabs and pages show the
                    // same title for each index.
                    tabTitle.text = viewPager.adapter?.getPageTitle(index)
                    view.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        // onEnter and onLeave fire as a page scrolls into or out of this tab, so
                        // tabTitle's selected state follows the swipe rather than waiting for it
                        // to settle.
                        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                            tabTitle.isSelected = true
                        }

                        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                            tabTitle.isSelected = false
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {

                        }

                        override fun onSelected(index: Int, totalCount: Int) {

                        }

                    })

                    view.setOnClickListener {
                        viewPager.currentItem = index
                    }
                    return view
                }
            }
            it.navigator = navigator
        }

        // Forwards the pager's scroll and selection events to the indicator so the line and titles
        // track swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        // Message 101 is handled by the handler above once 200 ms have passed.
        handler.sendEmptyMessageDelayed(101, 200)
    }

    /**
     * Refreshes whichever page is showing. The type check, not the index, decides which
     * refreshData to call.
     */
    fun refreshData() {
        if (viewPager != null) {
            if (fragments[viewPager.currentItem] is SocialOrderFragment)
                (fragments[viewPager.currentItem] as SocialOrderFragment).refreshData()
            else
                (fragments[viewPager.currentItem] as SpecialOrderFragment).refreshData()
        }
    }
}
