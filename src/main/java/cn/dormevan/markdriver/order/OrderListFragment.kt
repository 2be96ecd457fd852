/*
 * Shows a paged list of the logged-in user's transport orders and runs the actions offered on each
 * row. Bundle arguments read in onViewCreated pick the order type, state filter and appraisal
 * filter that getOrderList sends, and its callback replaces or appends rows in orderList before
 * notifying the RecyclerView. setOrderStatus decides for each row which labels and buttons appear,
 * keyed on ORDER_TAG and transport_order_state, and those buttons lead to cancelling, deleting,
 * reordering or paying. Row handlers capture the bound position and index orderList with it, so
 * the list and the adapter must change together. Payment paths share state through
 * RespModule.payObj and RespModule.payHandler, which are set before or during a payment.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.base.ViewHolder
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.mine.settings.SetPayPwdActivity
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterCancelOrder
import cn.dormevan.markdriver.service.RequesterDeleteOrder
import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.service.RequesterOrderList
import cn.dormevan.markdriver.service.RequesterOrderPay
import cn.dormevan.markdriver.service.RequesterReleasePermission
import cn.dormevan.markdriver.service.RequesterWXPay
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.IntentUtils
import cn.dormevan.markdriver.utils.StringUtils
import cn.dormevan.markdriver.view.PasswordView
import cn.dormevan.markdriver.view.PaymentDialog
import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.showRemindDialog
import com.cyriza.qingdaoproject.base.toast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal

/**
 * Fields here are shared between the scroll listener, the network callbacks and setOrderStatus.
 * Each callback reads them when it runs, not when its request was made, except for values captured
 * as parameters such as isClear and position.
 */
class OrderListFragment : Fragment() {
    /**
     * Order type taken from the "flag" argument and sent as transport_order_type. The value 1
     * selects the first branch of setOrderStatus and makes orderAgain rebuild through
     * orderSocialAgain. Every other value takes the else branches and orderSpecialAgain.
     */
    internal var ORDER_TAG = 1
    /**
     * Rows currently shown, passed to CommenAdapter when the adapter is built. Every change to it
     * is made in place and followed by a notify call on the adapter. Positions captured by row
     * click handlers are indexes into this list.
     */
    internal var orderList = arrayListOf<RequesterOrderList.Data>()

    /**
     * @Description 支付结果的回调 (支付宝、微信、余额), for the row in RespModule.payObj
     */
    val mHandler = PayResultHandler(this)
    /**
     * One-based number of the last page requested. The scroll listener raises it before a request
     * and refreshes reset it to 1. A failed or unsuccessful later page lowers it back, so the same
     * page is asked for again.
     */
    internal var currentPage = 1
    /**
     * Used both as the request's page size and in the scroll listener's full-page test, so
     * changing it changes both together.
     */
    private var pageSize = 5
    /**
     * Set when a list request starts and cleared in its callback, whatever the outcome. Only the
     * scroll listener consults it before requesting.
     */
    private var loading = false
    /**
     * The value 0 adds the is_appraise filter to list requests and hides the repeat-order button
     * on rows in state 12. Any other value leaves both alone.
     */
    internal var isAppraise = 1

    /**
     * -1 means no state filter, and the field stays -1 until onViewCreated copies the "state"
     * argument in.
     */
    private var order_state = -1

    /**
     * Inflating with a null parent means the root view's layout attributes in fragment_order_list
     * are not resolved against the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_list, null)
    }

    /**
     * Wires up the list, pull to refresh and paging, but starts no request itself. The first page
     * comes from refreshData, a pull to refresh, onActivityResult or the scroll listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All three arguments are read with arguments!!, so the fragment must be created with a
        // Bundle. getInt returns 0 for any absent key, so a missing "state" filters by state 0
        // rather than meaning "no filter" (-1). A missing "is_appraise" (SpecialOrderFragment's
        // tabs put none) reads as 1, so those tabs send no appraisal filter.
        ORDER_TAG = arguments!!.getInt("flag")
        order_state = arguments!!.getInt("state")
        isAppraise = arguments!!.getInt("is_appraise", 1)

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            // Rows are inflated from item_order_list and bound by OrderItemBinder, which is given
            // this fragment. The adapter is constructed with orderList, the same list that
            // getOrderList and the row actions change before calling notify methods.
            adapter = CommenAdapter(orderList, createView = { group, _ ->
                inflateView(group, R.layout.item_order_list)
            }, binder = OrderItemBinder(this@OrderListFragment))
        }

        view.findViewById<SwipeRefreshLayout>(R.id.refreshSRL).apply {
            isRefreshing = false
            setColorSchemeResources(R.color.colorPrimary)
            // A pull sets page 1 and asks getOrderList to clear first. The spinner is switched off
            // in the request callback, including when the request fails.
            setOnRefreshListener {
                currentPage = 1
                getOrderList(true)
            }
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // findLastCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                    // when no item is fully visible. With an empty list the comparison below is -1
                    // == -1 and passes, but the page test then fails because 0 >= 5 is false.
                    val lastVisibleItemPosition = ((recyclerView!!.layoutManager) as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    // The next page loads only when the last item is fully visible and every page
                    // asked for came back full. For example, 10 items after page 2 with pageSize 5
                    // fetch page 3, while 7 items, or 10 after an empty page 3, mean the last page
                    // came back short, so nothing more is requested. The loading flag stops a
                    // second request while one is in flight.
                    if (lastVisibleItemPosition == recyclerView.adapter.itemCount - 1) {
                        // only load the next page when the last page was full
                        if (!loading && orderList.size >= currentPage * pageSize) {
                            // Raised before the request so getOrderList sends the new page number.
                            // Its callback lowers it again if that page fails.
                            currentPage++
                            getOrderList(false)
                        }
                    }
                }
            })
        }
    }


    /**
     * Requests page currentPage and, on success, either replaces the rows (isClear, used for page
     * 1) or appends them. The loading flag and the refresh spinner are reset first in the
     * callback, on every path. view is null once the fragment's view is destroyed, so the lookups
     * use ?.
     */
    internal fun getOrderList(isClear: Boolean) {
        loading = true
        RequesterOrderList().apply {
            user_id = RespModule.loginUser.userID
            token = RespModule.loginUser.token
            user_type = "1"
            pageIndex = currentPage
            pageSize = this@OrderListFragment.pageSize
            // Sent as text, so ORDER_TAG 2 becomes "2".
            transport_order_type = "$ORDER_TAG"
            // is_appraise is set only for 0. With the default 1 the field is left unset, so the
            // list is not filtered by appraisal.
            if (isAppraise == 0) {
                is_appraise = isAppraise.toString()
            }
            // The -1 sentinel leaves transport_order_state unset, while a real state 0 is sent as
            // "0".
            if (order_state != -1) {
                transport_order_state = "$order_state"
            }

            async(object : IRequester {
                override fun callback(data: Any?) {
                    loading = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.refreshSRL)?.isRefreshing = false
                    // A null result is treated as a failure. On a refresh currentPage is already
                    // 1, so only later pages are rolled back.
                    if (data == null) {
                        // A later page that failed is asked for again on the next scroll.
                        if (!isClear) currentPage--
                        context?.let {
                            toast(it.getString(R.string.service_failed))
                        }
                        return
                    }
                    // Data of any other type is ignored, leaving the rows, the empty view and
                    // currentPage as they are.
                    if (data is RequesterOrderList.Response) {
                        // An unsuccessful response shows no message and, for a later page, only
                        // rolls currentPage back.
                        if (data.success) {
                            // Clearing waits for a successful response, so a failed or
                            // unsuccessful refresh leaves the previous rows on screen.
                            if (isClear) orderList.clear()

                            orderList.addAll(data.data.records)

                            // The whole data set is re-notified even when a page was only
                            // appended, so every visible row is rebound.
                            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                            // The empty view follows the combined list, so an empty later page
                            // does not show it while earlier rows remain.
                            if (CollectionUtils.isEmpty(orderList)) {
                                view?.findViewById<LinearLayout>(R.id.emptyLl)?.visibility = View.VISIBLE
                            } else {
                                view?.findViewById<LinearLayout>(R.id.emptyLl)?.visibility = View.GONE
                            }
                        } else if (!isClear) currentPage--
                    }
                }
            })
        }

    }

    fun refreshData() {
        // Until onViewCreated has read the arguments the request would go out with the defaults
        // (flag 1, no state filter), e.g. from SpecialOrderFragment's initial setCurrentItem.
        if (view == null) return
        // Resets to page 1 and reloads with clearing, the same as a pull to refresh.
        currentPage = 1
        getOrderList(true)
    }


    /**
     * Sets one row's labels and buttons from orderList[position]. Labels that depend only on
     * ORDER_TAG come first. Then every optional button and icon is hidden, and then the branch for
     * the order's state shows what applies. Because RecyclerView reuses row views, a view left
     * visible by an earlier binding stays visible unless a step here hides it.
     */
    internal fun setOrderStatus(holder: ViewHolder, position: Int) {
        val o = orderList[position]
        // For ORDER_TAG 1 the reward label and price frame start hidden. The state branches below
        // show the price frame again for bid orders whose cost is not zero.
        if (ORDER_TAG == 1) {
            with(holder.containerView!!) {
                findViewById<TextView>(R.id.rewardLabelTv)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.GONE
                findViewById<TextView>(R.id.payLabelTv)?.visibility = View.VISIBLE
                // A pay_mode of "1" shows "发车付款", and any other value, including null, shows
                // "货到付款".
                findViewById<TextView>(R.id.payLabelTv).setText(if (o.pay_mode == "1") "发车付款" else "货到付款")
                if (o.transport_order_state == 4) {
                    findViewById<LinearLayout>(R.id.driverLL).visibility = View.VISIBLE
                    // The driver block is shown only in state 4. The first character of
                    // driver_name serves as the avatar text, and a null name gives empty text in
                    // both views.
                    findViewById<TextView>(R.id.driverIv).text = o.driver_name?.subSequence(0, 1) ?: ""
                    findViewById<TextView>(R.id.driverTv).text = o.driver_name ?: ""
                } else {
                    findViewById<LinearLayout>(R.id.driverLL).visibility = View.GONE
                }
                if (o.is_bid == 1) {
                    findViewById<TextView>(R.id.bidLabelTv).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.bidLabelTv).visibility = View.GONE
                }
            }
        } else {
            with(holder.containerView!!) {
                findViewById<TextView>(R.id.payLabelTv)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.payLabelTv).setText(if (o.pay_mode == "1") "发车付款" else "货到付款")
                // is_bounty is compared as text, so only the exact string "0" hides the reward
                // label, while null or any other value shows it.
                if (o.is_bounty == "0") {
                    findViewById<TextView>(R.id.rewardLabelTv)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.rewardLabelTv)?.visibility = View.VISIBLE
                }
                // In the other order type the price frame is shown with no cost test, and no later
                // branch hides it again.
                findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.VISIBLE
            }
        }
        holder.containerView!!.apply {
            // The label text comes from RespModule.statusList indexed by the state number. The
            // background is reset to blue on every binding because some states below switch it to
            // yellow or red.
            findViewById<TextView>(R.id.statusLabelTv).text = RespModule.statusList[o.transport_order_state]
            findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_blue)
            // Every optional view is hidden here before the state branch runs. A state whose
            // branch adds nothing, like 5 in the second order type, therefore shows only the
            // status label and the tag-dependent labels.
            findViewById<TextView>(R.id.option1Tv).visibility = View.GONE
            findViewById<TextView>(R.id.option2Tv).visibility = View.GONE
            findViewById<TextView>(R.id.option3Tv).visibility = View.GONE
            findViewById<TextView>(R.id.personTv).visibility = View.GONE
            findViewById<ImageView>(R.id.pDrawableIv).visibility = View.GONE
            findViewById<ImageView>(R.id.topIv).visibility = View.GONE
            findViewById<View>(R.id.dividerV).visibility = View.GONE
            findViewById<ImageView>(R.id.pDrawableIv).visibility = View.GONE
            findViewById<TextView>(R.id.personTv).visibility = View.GONE

            // States not listed in this when keep all optional views hidden.
            if (ORDER_TAG == 1) {
                when (o.transport_order_state) {
                    1 -> {
                        findViewById<ImageView>(R.id.topIv).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_yellow)
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "取消订单"
                            setOnClickListener {
                                // isToast false means no refund toast follows a successful cancel.
                                showCancelDialog(position, isToast = false)
                            }
                        }
                        findViewById<ImageView>(R.id.topIv).visibility = View.VISIBLE
                    }

                    2 -> {
                        // The price frame is shown only for bid orders whose cost, after
                        // StringUtils.subZeroAndDot, is not the text "0".
                        if (o.is_bid == 1 && StringUtils.subZeroAndDot(o.cost) != "0") {
                            findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.option3Tv).apply {
                            visibility = View.VISIBLE
                            text = "担保支付"
                            setBackgroundResource(R.drawable.bg_order_status_blue)
                            setTextColor(Color.WHITE)
                            setOnClickListener {
                                // RespModule.payObj holds the order being paid. It is set before
                                // the dialog opens and is overwritten by the next pay click on any
                                // row.
                                RespModule.payObj = o
                                paySocialOrder(position)
                            }
                        }
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "取消订单"
                            setOnClickListener { showCancelDialog(position, false) }
                        }
                    }

                    3 -> {
                        findViewById<ImageView>(R.id.topIv).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "取消订单"
                            setOnClickListener { showCancelDialog(position, false) }
                        }
                    }

                    4 -> {
                        findViewById<TextView>(R.id.option1Tv).apply {
                            text = "联系司机"
                            visibility = View.VISIBLE
                            setOnClickListener {
                                // callDriver reads driver_phone from orderList at click time,
                                // using the position captured here.
                                callDriver(position)
                            }
                        }
                        findViewById<TextView>(R.id.option2Tv).apply {
                            visibility = View.VISIBLE
                            text = "再来一单"
                            setOnClickListener {
                                // orderAgain first checks release permission with the server
                                // before any order detail is fetched.
                                orderAgain(position)
                            }
                        }
                    }

                    5 -> {
                        // An is_bid of 0 offers the guarantee payment, while a bid order shows its
                        // price instead when the cost is not zero.
                        if (o.is_bid == 0) {
                            findViewById<TextView>(R.id.option3Tv).apply {
                                visibility = View.VISIBLE
                                text = "担保支付"
                                setBackgroundResource(R.drawable.bg_order_status_blue)
                                setTextColor(Color.WHITE)
                                setOnClickListener {
                                    RespModule.payObj = o
                                    paySocialOrder(position)
                                }
                            }
                        } else {
                            if (StringUtils.subZeroAndDot(o.cost) != "0") {
                                findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.VISIBLE
                            }
                        }
                    }

                    11 -> {
                        findViewById<TextView>(R.id.option3Tv).apply {
                            visibility = View.VISIBLE
                            text = "签收"
                            setBackgroundResource(R.drawable.bg_order_status_blue)
                            setTextColor(Color.WHITE)
                            // Signing for the order asks for confirmation, then refreshes the
                            // whole list once the order is signed.
                            setOnClickListener(SignOrderClickListener(this@OrderListFragment, o))
                        }
                        // Same rule as state 5, except the payment button is option2Tv because
                        // option3Tv already holds the sign button.
                        if (o.is_bid == 0) {
                            findViewById<TextView>(R.id.option2Tv).apply {
                                visibility = View.VISIBLE
                                text = "担保支付"
                                setOnClickListener {
                                    RespModule.payObj = o
                                    paySocialOrder(position)
                                }
                            }
                        } else {
                            if (StringUtils.subZeroAndDot(o.cost) != "0") {
                                findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.VISIBLE
                            }
                        }
                    }
                    12 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        // The evaluate button appears only while the order's is_appraise is 0. Its
                        // result comes back through onActivityResult, which reloads the list.
                        if (o.is_appraise == 0) {
                            findViewById<TextView>(R.id.option3Tv).apply {
                                text = "评价订单"
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.bg_order_status_blue)
                                setTextColor(Color.WHITE)
                                setOnClickListener {
                                    evaluateOrder(position)
                                }
                            }
                        }
                        //待评价列表中不再次显示再来一单
                        if (isAppraise != 0) {
                            findViewById<TextView>(R.id.option2Tv).apply {
                                text = "再来一单"
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.bg_order_list_bt)
                                setTextColor(resources.getColor(R.color.normal_color))
                                setOnClickListener {
                                    orderAgain(position)
                                }
                            }
                        }
                        if (o.is_bid == 1 && StringUtils.subZeroAndDot(o.cost) != "0") {
                            findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.VISIBLE
                        }
                    }
                    0, 13 -> {
                        // States 0 and 13 share a red label plus delete and republish buttons, and
                        // republishing goes through orderAgain like "再来一单".
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_red)
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "删除订单"
                            // The listener gets the position captured at binding time.
                            setOnClickListener(DeleteOrderClickListener(this@OrderListFragment, position))
                        }

                        findViewById<TextView>(R.id.option2Tv).apply {
                            visibility = View.VISIBLE
                            text = "重新发布"
                            setOnClickListener {
                                orderAgain(position)
                            }
                        }

                        if (o.is_bid == 1) {
                            findViewById<ImageView>(R.id.pDrawableIv).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.personTv).apply {
                                visibility = View.VISIBLE
                                text = "竞价人数${o.bid_count}人"
                            }
                        }
                        if (o.is_bid == 1 && StringUtils.subZeroAndDot(o.cost) != "0") {
                            findViewById<FrameLayout>(R.id.orderPriceFL)?.visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_red)
                    }
                    15 -> {
                        findViewById<ImageView>(R.id.topIv).visibility = View.VISIBLE
                        // When is_chose is 1, the reward label, hidden for this order type above,
                        // is reused to show "待司机确认".
                        if (o.is_chose == 1) {
                            findViewById<TextView>(R.id.rewardLabelTv).apply {
                                visibility = View.VISIBLE
                                text = "待司机确认"
                            }
                        }
                        findViewById<ImageView>(R.id.pDrawableIv).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.personTv).apply {
                            visibility = View.VISIBLE
                            text = "竞价人数${o.bid_count}人"
                        }
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "取消订单"
                            setOnClickListener {
                                showCancelDialog(position, false)
                            }
                        }
                    }
                }
            } else {
                // Second order type: state 2 pays through payOrder rather than paySocialOrder, and
                // deletion uses DeleteOrderSecondClickListener.
                when (o.transport_order_state) {
                    1 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.topIv).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_yellow)
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "取消订单"
                            setOnClickListener {
                                showCancelDialog(position, false)
                            }
                        }
                    }
                    2 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        // Cancelling in state 2 is offered only when pay_mode is "1".
                        if (o.pay_mode == "1") {
                            findViewById<TextView>(R.id.option1Tv).apply {
                                text = "取消订单"
                                visibility = View.VISIBLE
                                setOnClickListener {
                                    showCancelDialog(position, false)
                                }
                            }
                        }
                        findViewById<TextView>(R.id.option2Tv).apply {
                            text = "朋友代付"
                            visibility = View.VISIBLE
                            setOnClickListener {
                                askFriendPay(position)
                            }
                        }

                        findViewById<TextView>(R.id.option3Tv).apply {
                            text = "付款"
                            visibility = View.VISIBLE
                            setBackgroundResource(R.drawable.bg_login_bt)
                            setTextColor(Color.WHITE)
                            setOnClickListener {
                                RespModule.payObj = o
                                payOrder(position)
                            }
                        }
                    }
                    3 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.option1Tv).apply {
                            text = "取消订单"
                            visibility = View.VISIBLE
                            setOnClickListener {
                                // The refund toast after a successful cancel is shown only when
                                // pay_mode is "1".
                                showCancelDialog(position, o.pay_mode == "1")
                            }
                        }
                        findViewById<ImageView>(R.id.topIv).visibility = View.VISIBLE
                    }
                    // No buttons are added, so the row keeps just the labels set above.
                    5 -> {
                    }
                    0 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_red)
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "删除订单"
                            setOnClickListener(DeleteOrderSecondClickListener(this@OrderListFragment, position))
                        }

                        findViewById<TextView>(R.id.option2Tv).apply {
                            text = "重新发布"
                            visibility = View.VISIBLE
                            setOnClickListener {
                                orderAgain(position)
                            }
                        }
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_red)
                    }
                    12 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        // A post_receipt of 1 adds the receipt button. checkPostOrder still tests
                        // the express number for null when it is clicked.
                        if (o.post_receipt == 1) {
                            findViewById<TextView>(R.id.option1Tv).apply {
                                text = "查看回单"
                                visibility = View.VISIBLE
                                setOnClickListener {
                                    checkPostOrder(position)
                                }
                            }
                        }
                        if (o.is_appraise == 0) {
                            findViewById<TextView>(R.id.option3Tv).apply {
                                text = "评价订单"
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.bg_order_status_blue)
                                setTextColor(Color.WHITE)
                                setOnClickListener {
                                    evaluateOrder(position)
                                }
                            }
                        }
                        //待评价列表中不再次显示再来一单
                        if (isAppraise != 0) {
                            findViewById<TextView>(R.id.option2Tv).apply {
                                text = "再来一单"
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.bg_order_list_bt)
                                setTextColor(resources.getColor(R.color.normal_color))
                                setOnClickListener {
                                    orderAgain(position)
                                }
                            }
                        }

                    }
                    13 -> {
                        findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_red)
                        findViewById<TextView>(R.id.option1Tv).apply {
                            visibility = View.VISIBLE
                            text = "删除订单"
                            setOnClickListener(DeleteOrderSecondClickListener(this@OrderListFragment, position))
                        }
                        findViewById<TextView>(R.id.option2Tv).apply {
                            text = "重新发布"
                            visibility = View.VISIBLE
                            setOnClickListener {
                                orderAgain(position)
                            }
                        }
                        findViewById<TextView>(R.id.statusLabelTv).setBackgroundResource(R.drawable.bg_order_status_red)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Any request code with RESULT_OK reloads page 1, so both the evaluation screen started with
     * 39169 and the reorder screens started with 4660 refresh the list. Any other result code
     * leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            currentPage = 1
            getOrderList(true)
        }
    }

    /**
     * @Description 删除订单
     */
    internal fun deleteOrder(position: Int) {
        // On success the row is removed locally without a reload. On an unsuccessful response the
        // server's msg is shown as a toast and the list stays as it is.
        RequesterDeleteOrder().apply {
            token = RespModule.loginUser.token
            order_id = orderList[position].id

            async(activity as BaseActivity, object : IRequester {
                override fun callback(data: Any?) {
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterDeleteOrder.Response) {
                        if (data.success) {
                            // The row is removed locally with notifyItemRemoved, so no reload is
                            // needed. The position is the one captured when the row was bound, so
                            // the rows below are rebound with their new positions.
                            orderList.removeAt(position)
                            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter.notifyItemRemoved(position)
                            // Example: with 6 rows and position 2 deleted, 5 rows remain, and
                            // positions 2 to 4 (3 rows) are rebound so their captured positions
                            // shift down by one.
                            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter.notifyItemRangeChanged(position, orderList.size - position)
                            return
                        } else {
                            toast(data.msg)
                        }
                    }
                }
            })
        }
    }

    /**
     * @Description 取消订单Dialog
     */
    private fun showCancelDialog(position: Int, isToast: Boolean) {
        // Nothing is sent until the user confirms. The confirm click then calls cancelOrder with
        // the same position and isToast.
        showRemindDialog(R.layout.dialog_cancel, "取消订单", "您确定取消该订单吗?", null, object : BaseDialog.CustomListener {
            override fun click() {
                cancelOrder(position, isToast)
            }
        })
    }

    /**
     * @Description 确认取消订单
     */
    private fun cancelOrder(position: Int, isToast: Boolean) {
        // On success the order is marked state 0 locally and only its row is rebound, so it
        // switches to the delete and republish buttons without a reload.
        RequesterCancelOrder().apply {
            token = RespModule.loginUser.token
            order_id = orderList[position].id

            async(activity as BaseActivity, object : IRequester {
                override fun callback(data: Any?) {
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterCancelOrder.Response) {
                        if (data.success) {
                            if (isToast) {
                                toast(getString(R.string.toast_refund))
                            }
                            // For example, a first-type row in state 1 turns red, and its cancel
                            // button gives way to delete and republish.
                            orderList[position].transport_order_state = 0
                            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter.notifyItemChanged(position)
                            return
                        } else {
                            toast(data.msg)
                        }
                    }
                }
            })
        }
    }

    /**
     * @Description 联系司机
     */
    private fun callDriver(position: Int) {
        // Only a null phone number gives the toast. Any other value is handed to
        // IntentUtils.openCallPan.
        orderList[position].driver_phone?.let {
            IntentUtils.openCallPan(activity, it)
        } ?: toast("司机号码错误")
    }

    /**
     * @Description  修改订单
     */
    private fun updateOrder(position: Int) {
        toast("功能开发中,敬请期待...")
    }

    /**
     * @Description 朋友代付
     */
    private fun askFriendPay(position: Int) {
        // The payment dialog is built with a second argument of 1 here, unlike in payOrder and
        // paySocialOrder.
        val dialog = PaymentDialog(activity!!, 1)
        dialog.setListener(FriendPayCheckListener(dialog, this, position))
        dialog.show()
    }

    /**
     * @Description  异常上报
     */
    private fun reportException(position: Int) {
        startActivity(Intent(activity, ReportExceptionActivity::class.java).apply {
            putExtra("order_id", orderList[position].id)
        })
    }

    /**
     * @Description 评价订单
     */
    private fun evaluateOrder(position: Int) {
        // Started for a result, so finishing it with RESULT_OK reloads the list through
        // onActivityResult.
        startActivityForResult(Intent(activity, OrderEvaluateActivity::class.java).apply {
            putExtra("order_id", orderList[position].id)
            putExtra("arg_driver_id", orderList[position].driver_id)
        }, 39169)
    }

    /**
     * @Description 查看快递单回单
     */
    private fun checkPostOrder(position: Int) {
        // A null express number gives a toast instead of opening OrderPostActivity.
        if (orderList[position].post_receipt_express_number != null) {
            startActivity(Intent(activity, OrderPostActivity::class.java).apply {
                putExtra("post_no", orderList[position].post_receipt_express_number)
            })
        } else {
            toast("快递单号信息有误,请检查数据!")
        }
    }

    /**
     * @Description 再来一单
     */
    private fun orderAgain(position: Int) {
        // Checks with the server that a new order may be placed. The debt check comes first and
        // opens OrderActivity with flag 1, and the count limit is checked second. Only when
        // neither flag is 1 is the order rebuilt through the path matching ORDER_TAG.
        RequesterReleasePermission().apply {
            token = RespModule.loginUser.token

            (activity as BaseActivity).showLoadingDialog()
            // The loading dialog shown just before this call is dismissed first in the callback,
            // so it closes on every callback outcome, including a null result.
            async(activity as BaseActivity, object : IRequester {
                override fun callback(data: Any?) {
                    (activity as BaseActivity).dismissLoadingDialog()
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterReleasePermission.Response) {
                        if (data.success) {
                            if (data.data.order_debt == 1) {
                                toast("您有尚未结清账款的订单,请先结清账款!")
                                startActivity(Intent(activity, OrderActivity::class.java).apply {
                                    putExtra("flag", 1)
                                })
                                return
                            }
                            if (data.data.order_num_over == 1) {
                                toast("您未完成的到付单已经超过10单,暂不能下单")
                                return
                            }
                            if (ORDER_TAG == 1) {
                                orderSocialAgain(orderList[position].id)
                            } else {
                                orderSpecialAgain(orderList[position].id)
                            }
                        } else toast(data.msg)
                    }
                }
            })
        }
    }

    /**
     * @Description 按订单详情跳转到 ReleaseSpecialOrderActivity 重新下单
     */
    private fun orderSpecialAgain(oid: String) {
        // Fetches the order's detail, turns it into an OrderModel of list indexes and addresses,
        // and opens ReleaseSpecialOrderActivity with it. An unsuccessful response only closes the
        // loading dialog.
        RequesterOrderDetail().apply {
            order_id = oid
            token = RespModule.loginUser.token

            (activity as BaseActivity).showLoadingDialog()
            async(activity as BaseActivity, object : IRequester {
                override fun callback(data: Any?) {
                    (activity as BaseActivity).dismissLoadingDialog()
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterOrderDetail.Response) {
                        if (data.success) {
                            val model = OrderModel()
                            var index = 0
                            // Each lookup scans the whole list and keeps the last matching index,
                            // and with no match the model keeps its own default. For example,
                            // codes A, B, C with a goodsCategory of B give hwIndex 1.
                            RespModule.hwList.forEach {
                                if (it.dataCode == data.data?.orderInfo?.goodsCategory) {
                                    model.hwIndex = index
                                }
                                index++
                            }
                            index = 0
                            RespModule.wqList.forEach {
                                if (it.dataCode == data.data?.orderInfo?.temperatureRequirement) {
                                    model.wqIndex = index
                                }
                                index++
                            }
                            index = 0
                            RespModule.cx2List.forEach {
                                if (it.id == data.data?.orderInfo?.freightCarSize) {
                                    model.cxIndex = index
                                }
                                index++
                            }
                            // postReceipt becomes hdIndex through toInt, and null gives 0. Only an
                            // hdIndex of 1 copies the receipt address into eAds.
                            model.hdIndex = data.data?.orderInfo?.postReceipt?.toInt() ?: 0
                            // The index is the reverse of payMode: "1" gives 0, and any other
                            // value, null included, gives 1.
                            model.fkIndex = if (data.data?.orderInfo?.payMode == "1") {
                                0
                            } else {
                                1
                            }
                            model.hwValue = ""
                            // A missing weight or volume becomes "0".
                            model.weight = data.data?.orderInfo?.goodsWeight ?: "0"
                            model.volumn = data.data?.orderInfo?.goodsVolumn ?: "0"
                            val adh = RequesterAddressList()
                            if (model.hdIndex == 1) {
                                // A successful response with hdIndex 1 must carry data, since
                                // every field in this block is read through data!!.
                                model.eAds = adh.List().apply {
                                    id = data.data!!.orderInfo.postReceiptAddressId
                                    linkName = data.data!!.receiptAddress.linkName
                                    linkPhone = data.data!!.receiptAddress.linkPhone
                                    province = data.data!!.receiptAddress.province
                                    city = data.data!!.receiptAddress.city
                                    district = data.data!!.receiptAddress.district
                                    street = data.data!!.receiptAddress.street
                                    address = data.data!!.receiptAddress.address
                                    longitude = data.data!!.receiptAddress.longitude
                                    latitude = data.data!!.receiptAddress.latitude
                                }
                            }
                            // Routes of type "1" fill fAdsList and routes of type "2" fill
                            // tAdsList, each sorted by orderno. Routes of any other type are
                            // dropped.
                            data.data.routesInfo.filter { it.routeType == "1" }
                                    .sortedWith(compareBy { it.orderno })
                                    .forEach {
                                        model.fAdsList.add(adh.List().apply {
                                            id = it.addressId
                                            linkName = it.linkName
                                            linkPhone = it.linkPhone
                                            province = it.province
                                            city = it.city
                                            district = it.district
                                            street = it.street
                                            address = it.address
                                            longitude = it.longitude
                                            latitude = it.latitude
                                        })
                                    }
                            data.data.routesInfo.filter { it.routeType == "2" }
                                    .sortedWith(compareBy { it.orderno })
                                    .forEach {
                                        model.tAdsList.add(adh.List().apply {
                                            id = it.addressId
                                            linkName = it.linkName
                                            linkPhone = it.linkPhone
                                            province = it.province
                                            city = it.city
                                            district = it.district
                                            street = it.street
                                            address = it.address
                                            longitude = it.longitude
                                            latitude = it.latitude
                                        })
                                    }
                            // The release screen's result comes back through onActivityResult and
                            // reloads the list on RESULT_OK.
                            startActivityForResult(Intent(activity, ReleaseSpecialOrderActivity::class.java).apply {
                                putExtra("data", model)
                            }, 4660)
                        }
                    }
                }
            })
        }
    }

    /**
     * @Description 按订单详情跳转到 ReleaseSocialOrderActivity 重新下单
     */
    private fun orderSocialAgain(oid: String) {
        // Follows the same flow as orderSpecialAgain, with three differences. It also matches
        // loadUnloadType against RespModule.zxList, and it matches car size against cx1List
        // instead of cx2List. It leaves hdIndex, fkIndex, hwValue and eAds unset before opening
        // ReleaseSocialOrderActivity.
        RequesterOrderDetail().apply {
            order_id = oid
            token = RespModule.loginUser.token

            (activity as BaseActivity).showLoadingDialog()
            async(activity as BaseActivity, object : IRequester {
                override fun callback(data: Any?) {
                    (activity as BaseActivity).dismissLoadingDialog()
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterOrderDetail.Response) {
                        if (data.success) {
                            val model = OrderModel()
                            var index = 0
                            RespModule.zxList.forEach {
                                if (it.dataCode == data.data?.orderInfo?.loadUnloadType) {
                                    model.zxIndex = index
                                }
                                index++
                            }
                            index = 0
                            RespModule.hwList.forEach {
                                if (it.dataCode == data.data?.orderInfo?.goodsCategory) {
                                    model.hwIndex = index
                                }
                                index++
                            }
                            index = 0
                            RespModule.wqList.forEach {
                                if (it.dataCode == data.data?.orderInfo?.temperatureRequirement) {
                                    model.wqIndex = index
                                }
                                index++
                            }
                            index = 0
                            RespModule.cx1List.forEach {
                                if (it.id == data.data?.orderInfo?.freightCarSize) {
                                    model.cxIndex = index
                                }
                                index++
                            }
                            model.weight = data.data?.orderInfo?.goodsWeight ?: "0"
                            model.volumn = data.data?.orderInfo?.goodsVolumn ?: "0"
                            val adh = RequesterAddressList()
                            data.data.routesInfo.filter { it.routeType == "1" }
                                    .sortedWith(compareBy { it.orderno })
                                    .forEach {
                                        model.fAdsList.add(adh.List().apply {
                                            id = it.addressId
                                            linkName = it.linkName
                                            linkPhone = it.linkPhone
                                            province = it.province
                                            city = it.city
                                            district = it.district
                                            street = it.street
                                            address = it.address
                                            longitude = it.longitude
                                            latitude = it.latitude
                                        })
                                    }
                            data.data.routesInfo.filter { it.routeType == "2" }
                                    .sortedWith(compareBy { it.orderno })
                                    .forEach {
                                        model.tAdsList.add(adh.List().apply {
                                            id = it.addressId
                                            linkName = it.linkName
                                            linkPhone = it.linkPhone
                                            province = it.province
                                            city = it.city
                                            district = it.district
                                            street = it.street
                                            address = it.address
                                            longitude = it.longitude
                                            latitude = it.latitude
                                        })
                                    }
                            startActivityForResult(Intent(activity, ReleaseSocialOrderActivity::class.java).apply {
                                putExtra("data", model)
                            }, 4660)
                        }
                    }
                }
            })
        }
    }

    /**
     * @Description 付款
     */
    private fun payOrder(position: Int) {
        // Used for the second order type's "付款" button. paySocialOrder differs only in the
        // listener class it sets.
        val dialog = PaymentDialog(activity!!)
        // The chosen payment type goes through the price dialog to yuEPay, aliPay or wxPay.
        dialog.setListener(PayOrderCheckListener(this, position))
        dialog.show()
    }

    /**
     * @Description 付款
     */
    private fun paySocialOrder(position: Int) {
        // Used by the guarantee payment buttons of the first order type, after payObj has been
        // set.
        val dialog = PaymentDialog(activity!!)
        dialog.setListener(PaySocialOrderCheckListener(this, position))
        dialog.show()
    }

    /**
     * @Description 余额支付
     */
    internal fun yuEPay(position: Int) {
        // Balance payment needs a payment password, and without one the user is sent to
        // SetPayPwdActivity. With one, a dialog that ignores outside taps shows the amount and
        // hosts a PasswordView. That view's listener receives the fragment, the position and the
        // dialog.
        if (RespModule.loginUser.hasPayPwd) {
            val dialog = BaseDialog(activity!!)
            dialog.apply {
                setContentView(R.layout.dialog_payment_pwd)
                show()
                setTitleText("请输入支付密码")
                setCanceledOnTouchOutside(false)
                dialogView?.containerView?.findViewById<TextView>(R.id.valueTv)?.apply {
                    text = "¥" + formatPrice(orderList[position].cost)
                }
                dialogView?.containerView?.findViewById<FrameLayout>(R.id.pwdLayout)?.apply {
                    val pwdV = PasswordView(activity!!).apply {
                        setListener(YuEPayPasswordListener(this@OrderListFragment, position, dialog))
                    }
                    addView(pwdV.view)
                }
            }
        } else {
            toast("您还没有设置支付密码,请先设置支付密码")
            startActivity(Intent(activity, SetPayPwdActivity::class.java))
        }
    }

    /**
     * @Description 支付宝支付
     */
    internal fun aliPay(position: Int) {
        (activity as BaseActivity).showLoadingDialog()
        // Sends the order's cost text as the amount and its order number as both body and subject.
        // The loading dialog is closed first in the callback, and a successful response is passed,
        // along with the position, to AliPayCallback.
        RequesterOrderPay().apply {
            transportOrderId = orderList[position].id
            amount = orderList[position].cost
            body = orderList[position].order_no
            onlineTransType = "2"
            subject = orderList[position].order_no
            payOther = "0"
            timeout = "5"
            userId = RespModule.loginUser.userID

            async(activity as BaseActivity, object : IRequester {
                override fun callback(data: Any?) {
                    (activity as BaseActivity).dismissLoadingDialog()
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterOrderPay.Response) {
                        // A failed response is reported with the server's msg as a toast; a
                        // successful one goes on to the Alipay SDK.
                        if (!data.success) {
                            toast(data.msg)
                        } else AliPayCallback(this@OrderListFragment, position).callback(data)
                    }
                }
            })
        }
    }

    /**
     * @Description 微信支付
     */
    internal fun wxPay(position: Int) {
        // The activity is read once into act, so the callback dismisses the dialog on the same
        // activity that showed it.
        val act = activity as BaseActivity
        act.showLoadingDialog()
        RequesterWXPay().apply {
            transportOrderId = orderList[position].id
            // amount in cents
            price = BigDecimal(orderList[position].cost).multiply(BigDecimal(100)).toInt().toString()
            body = orderList[position].order_no
            onlineTransType = "2"
            ip = "192.168.0.1"
            userId = RespModule.loginUser.userID
            token = RespModule.loginUser.token

            async(act, object : IRequester {
                override fun callback(data: Any?) {
                    act.dismissLoadingDialog()
                    if (data == null) {
                        toast(getString(R.string.service_failed))
                        return
                    }
                    if (data is RequesterWXPay.Response) {
                        // Only a successful response sends the PayReq and stores mHandler in
                        // RespModule.payHandler. Otherwise the server's msg is shown and
                        // payHandler keeps its previous value.
                        if (data.success) {
                            // The request fields are filled from the server's prepay response,
                            // with packageValue fixed to "Sign=WXPay" as the WeChat SDK expects
                            // for app payments. A new API object is created from
                            // Constants.WX_APP_ID for each payment.
                            WXAPIFactory.createWXAPI(act, Constants.WX_APP_ID).sendReq(PayReq().apply {
                                appId = data.data.appid
                                partnerId = data.data.mch_id
                                prepayId = data.data.prepay_id
                                packageValue = "Sign=WXPay"
                                nonceStr = data.data.nonce_str
                                timeStamp = data.data.timestamp
                                sign = data.data.paySign
                            })
                            // mHandler is stored on RespModule.payHandler, and
                            // WXPayEntryActivity sends it the result as pay_code.
                            RespModule.payHandler = mHandler
                            return
                        } else {
                            toast(data.msg)
                        }
                    }
                }
            })

        }
    }

}
