/*
 * Hosts two invoice-type tabs in a ViewPager driven by a MagicIndicator tab strip, and each tab's
 * fragment gets the same order ids from the launching intent. onCreate reads ARG_ORDER_IDS before
 * initComp so that both fragments receive it in their arguments. The pager adapter and the
 * navigator adapter both take their size from the fragments list, and each tab title comes from
 * the pager's getPageTitle. So the order in which fragments are added sets both the page order and
 * the tab labels. A title-bar button opens BillHistoryActivity.
 */
package cn.dormevan.markdriver.mine.bill

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.util.TypedValue
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity

import com.cyriza.qingdaoproject.base.setselector

import kotlinx.android.synthetic.main.activity_bill_list.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class BillListActivity : BaseActivity() {
    /**
     * Position 0 holds SpecialTaxFragment and position 1 holds TaxFragment; getPageTitle depends
     * on this order.
     */
    private var fragments = arrayListOf<Fragment>()

    private var billOrderIds = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_list)
        setTitleText(R.string.title_bill_list)

        setRightBtText("开票历史") {
            startActivity(Intent(this, BillHistoryActivity::class.java))
        }

        // This must be read before initComp, which copies it into the arguments of both fragments.
        billOrderIds = intent.getStringExtra(ARG_ORDER_IDS)

        initComp()
        initData()
    }

    private fun initComp() {
        fragments.add(SpecialTaxFragment().apply {

            arguments = Bundle().apply {
                putString(ARG_ORDER_IDS, billOrderIds)
            }
        })
        fragments.add(TaxFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ORDER_IDS, billOrderIds)
            }
        })

        // getItem returns the instances built above instead of creating new ones.
        billVp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Every position other than 0 gets the second title, so if there were more than
                // two fragments, every page after the first would share that label.
                return if (position == 0) {
                    "增值税专用发票"
                } else {
                    "增值税普通发票"
                }
            }

        }

        val mi = findViewById<MagicIndicator>(R.id.billMi)
        val commonNavigator = CommonNavigator(this)
        // With adjust mode off, the tabs keep their own width instead of being stretched to fill
        // the strip.
        commonNavigator.isAdjustMode = false

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                // Each call builds a new title view from bill_tab_item.
                val commonTitleView = CommonPagerTitleView(this@BillListActivity)

                commonTitleView.setContentView(R.layout.bill_tab_item)

                commonTitleView.findViewById<TextView>(R.id.tabTitle).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)

                    setselector(Color.parseColor("#333333"), Color.parseColor("#5b89ff"))

                    // The label is read from the pager adapter, so the tab text always matches
                    // getPageTitle.
                    text = billVp.adapter?.getPageTitle(index)

                    // The selected flag follows the scroll callbacks: onEnter sets it and onLeave
                    // clears it, so anything that depends on isSelected changes as the page
                    // slides; onSelected and onDeselected do nothing.
                    commonTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                            this@apply.isSelected = true
                        }
                        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                            this@apply.isSelected = false
                        }
                        override fun onDeselected(index: Int, totalCount: Int) {
                        }
                        override fun onSelected(index: Int, totalCount: Int) {
                        }
                    })
                }

                commonTitleView.setOnClickListener {
                    // Tapping a tab moves the pager to that index, and the indicator follows
                    // through the binding made below.
                    billVp.setCurrentItem(index)
                }

                return commonTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(this@BillListActivity).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    // The sizes are in dp, scaled by screen density; on a density-3 screen the
                    // line is 18 × 3 = 54 px wide and 2 × 3 = 6 px tall.
                    lineWidth = commonNavigator.resources.displayMetrics.density * 18
                    lineHeight = commonNavigator.resources.displayMetrics.density * 2
                    roundRadius = 10F
                    setColors(commonNavigator.resources.getColor(R.color.colorPrimary))
                }

                return indicator
            }
        }

        // The binding passes the pager's scroll and selection events to the indicator, and the
        // navigator is then attached to the same view, which was also looked up as mi.
        ViewPagerHelper.bind(billMi, billVp)
        mi.navigator = commonNavigator
    }

    private fun initData() {
    }
}
