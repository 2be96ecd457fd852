/*
 * Fills three parts of the home screen: a banner pager whose pages are ImageViews built from
 * bannerList, a tab pager of release forms, and an order list. refreshData sends the banner
 * request and the order request. Each callback clears its list, refills it from the reply and
 * notifies the matching adapter. A null reply toasts the service-failed string, and an
 * unsuccessful one toasts the server's msg. The adapters read both lists directly, so any change
 * to a list has to be followed by a notify call.
 */
package cn.dormevan.markdriver.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterBanner
import cn.dormevan.markdriver.service.RequesterHomeList

import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast
import com.cyriza.qingdaoproject.base.url

import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.item_home_order.view.*

/**
 * 首页: banner, the quick-release forms and the latest orders.
 */
class HomeFragment : BaseFragment() {

    // These lists belong to the fragment and are handed to the adapters without copying. The
    // request callbacks replace their contents in place.
    private val bannerList = ArrayList<RequesterBanner.List>()
    private val orderList = ArrayList<RequesterHomeList.Data>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getCount reads bannerList each time it is called, so a notifyDataSetChanged after the
        // list is refilled is enough for the pager to show the new pages.
        bannerVp.adapter = object : PagerAdapter() {
            override fun getCount() = bannerList.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                // The banner entry's cost field is the value passed to url() for the picture.
                image.url(bannerList[position].cost)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }

        // Special (专车) release is offered only when the app runs with both order kinds, as in the
        // order tab.
        val pages = arrayListOf<Fragment>(SocialFragment())
        if (!RespModule.isSocialOnly()) pages.add(SpecialFragment())
        releaseVp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int) = pages[position]

            override fun getCount() = pages.size

            // The title depends only on position. That matches pages, because SpecialFragment can
            // only ever sit at index 1.
            override fun getPageTitle(position: Int): CharSequence = if (position == 0) "社会运力" else "专车"
        }
        // This call comes after the adapter is set, so the tabs take their titles from
        // getPageTitle.
        releaseTl.setupWithViewPager(releaseVp)

        orderRv.layoutManager = LinearLayoutManager(activity)
        orderRv.adapter = CommenAdapter(orderList,
                createView = { parent, _ -> inflateView(parent, R.layout.item_home_order) },
                binder = { holder, position ->
                    val order = list[position]
                    holder.containerView.apply {
                        // The start and end are joined as city then district, for example "青岛市黄岛区
                        // → 济南市历下区".
                        orderRouteTv.text = "${order.start_address_city}${order.start_address_district} → ${order.end_address_city}${order.end_address_district}"
                        // transport_order_state is used as an index into statusList. A state past
                        // the end of the list, such as 3 with a three-entry list, shows an empty
                        // string.
                        orderStateTv.text = RespModule.statusList.getOrNull(order.transport_order_state) ?: ""
                        // The category name is found by matching goods_category to a dataCode in
                        // hwList. No match gives an empty name.
                        val category = RespModule.hwList.find { it.dataCode == order.goods_category }?.dataName ?: ""
                        // A weight of 2 and a volume of 5 give "<category> | 2吨5方".
                        orderDescTv.text = "$category | ${order.goods_weight}吨${order.goods_volumn}方"
                        orderTimeTv.text = order.order_time ?: ""
                    }
                })
        // The first load runs as soon as the views exist. Later loads go through refreshData
        // again.
        refreshData()
    }

    override fun refreshData() {
        // Without a view there is nowhere to show results, so no requests are sent.
        if (view == null) return
        getBanner()
        getOrderList()
    }

    private fun getBanner() {
        // An answer that arrives after the view is gone is dropped, as refreshData sends none then.
        RequesterBanner().async(IRequester { result ->
            if (view == null) return@IRequester
            if (result == null) {
                toast(getString(R.string.service_failed))
            } else if (result is RequesterBanner.Response) {
                if (result.success) {
                    bannerList.clear()
                    // A reply with null data leaves the list empty after the clear, and the pager
                    // then has no pages.
                    result.data?.let { bannerList.addAll(it) }
                    // The safe calls cover the case where the synthetic view is not available when
                    // the reply arrives.
                    bannerVp?.adapter?.notifyDataSetChanged()
                } else {
                    toast(result.msg)
                }
            }
        })
    }

    private fun getOrderList() {
        val requester = RequesterHomeList()
        // The order list is requested with the logged-in user's token and id.
        requester.token = RespModule.loginUser.token
        requester.user_id = RespModule.loginUser.userID
        requester.async(IRequester { result ->
            if (view == null) return@IRequester
            if (result == null) {
                toast(getString(R.string.service_failed))
            } else if (result is RequesterHomeList.Response) {
                if (result.success) {
                    // The list is replaced as a whole, not merged, so rows from an earlier load
                    // never stay behind.
                    orderList.clear()
                    result.data?.let { orderList.addAll(it) }
                    orderRv?.adapter?.notifyDataSetChanged()
                } else {
                    toast(result.msg)
                }
            }
        })
    }
}
