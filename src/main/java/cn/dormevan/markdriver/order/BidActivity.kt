/*
 * Shows the bids placed on one order, whose order_id comes from the launching intent, as a paged,
 * sortable list, and lets the user call a bidder or choose or unchoose a driver. onCreate builds
 * the sort popup, starts the first load and binds an adapter that reads rows straight from
 * bidList. getBidList sends the current sort fields and page, then clears or appends to bidList
 * and redraws the list, the top card (setTopCart) and the empty state. Sorting, choosing,
 * cancelling and pull-to-refresh all end in a clearing reload from page 1, while scrolling to the
 * end appends the next page. popWindow is lateinit, so initPop must run before showPop or
 * textClick.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestCancleChoseDriver
import cn.dormevan.markdriver.service.RequestChoseDriver
import cn.dormevan.markdriver.service.RequestGetQuoteSort
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.IntentUtils
import cn.dormevan.markdriver.utils.StringUtils

import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.selector
import com.cyriza.qingdaoproject.base.setSelectBG
import com.cyriza.qingdaoproject.base.toast

class BidActivity : BaseActivity() {


    /**
     * Assigned only in initPop, which onCreate calls before any handler that uses it can fire;
     * touching it before then throws UninitializedPropertyAccessException.
     */
    lateinit var popWindow: PopupWindow

    /**
     * Pages are 1-based; a clearing load resets this to 1 and scrolling to the end increases it.
     */
    private var currentPage = 1
    /**
     * Sent as the page size of every list request and reused by the scroll listener to tell a full
     * page from a short one.
     */
    private var pageSize = 5
    /**
     * True from the moment getBidList sends a request until its callback runs, whatever the
     * outcome; the scroll listener asks for no further page while it is set.
     */
    private var loading = false
    /**
     * Each holds "ASC", "DESC" or an empty string; textClick fills exactly one of the pair and
     * empties the other, and both start empty.
     */
    private var bidSort = ""
    private var takingTimeSort = ""
    /**
     * Set by setTopCart to the chosen bid it finds in bidList.
     */
    private var currentBid: RequestGetQuoteSort.Data? = null

    /**
     * Backing list of the adapter, which reads rows from it by position; a successful clearing
     * load empties it before the new records are added.
     */
    internal var bidList = ArrayList<RequestGetQuoteSort.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bid)
        setTitleText("竞价排名")
        setRightBtIcon(R.mipmap.ico_shaixuan, View.OnClickListener {
            showPop()
        })
        // Runs before getBidList so the popup exists; the response arrives through a callback, and
        // rows already added to bidList show once the adapter below is attached.
        initPop()
        getBidList(true)

        val bidRecycler = findViewById<RecyclerView>(R.id.recyclerView)

        bidRecycler.layoutManager = LinearLayoutManager(this)
        // Rows are recycled, so the binder sets every visibility, text and listener on each bind
        // instead of relying on the view's earlier state.
        val bidAdapter = CommenAdapter(bidList,
            createView = { group, position  -> inflateView(group, R.layout.item_bid_driver)},
            binder = { holder, position  ->
                val bid = bidList[position]
                holder?.containerView?.findViewById<ImageView>(R.id.isChoseIv)?.visibility = View.GONE
                holder?.containerView?.findViewById<TextView>(R.id.dNameTv)?.text = bid.driver_name
                if(bid.performance_member == 1){
                    holder?.containerView?.findViewById<ImageView>(R.id.vipIv)?.visibility = View.VISIBLE
                }else{
                    holder?.containerView?.findViewById<ImageView>(R.id.vipIv)?.visibility = View.GONE
                }
                holder?.containerView?.findViewById<RatingBar>(R.id.rating)?.rating = bid.average_appraise.toFloat()
                holder?.containerView?.findViewById<TextView>(R.id.descriptionTv)?.text = "已接单: ${bid.taking_order_count} | 平均接单时间:${StringUtils.subZeroAndDot(bid.average_taking_time)}小时"
                holder?.containerView?.findViewById<TextView>(R.id.bidPriceTv)?.text = "￥ ${bid.current_bid}"
                holder?.containerView?.findViewById<TextView>(R.id.carTypeTv)?.text = "车型: ${bid.freight_car_size} | 可装${StringUtils.subZeroAndDot(bid.goods_weight)}吨${StringUtils.subZeroAndDot(bid.goods_volumn)}方"


                holder?.containerView?.findViewById<TextView>(R.id.callTv)?.setOnClickListener( object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Uses the position captured at bind time, which indexes bidList as it is
                        // when the click happens.
                        callDriver(position)
                    }
                })
                if(intent.getIntExtra("canChecked",0) == 0 || intent.getIntExtra("canChecked",0) == 13 || intent.getIntExtra("canChecked",0) == 2){
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.visibility = View.GONE
                }else{
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.visibility = View.VISIBLE
                }
                if(bid.is_chose == 0){
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.text = "选择"
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.setTextColor(Color.parseColor("#ffffff"))
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.setBackgroundResource(R.drawable.bg_login_bt)
                    holder?.containerView?.findViewById<LinearLayout>(R.id.cardLl)?.setBackgroundColor(Color.parseColor("#ffffff"))
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.setOnClickListener( object: View.OnClickListener{
                        override fun onClick(view: View?) {
                            // The request runs only after the user confirms in the dialog;
                            // dismissing the dialog sends nothing.
                            showRemindDialog("选择司机", "您确定选择该司机吗?", null, object :BaseDialog.CustomListener{
                                override fun click() {
                                    choseDriver(position)
                                }
                            })
                        }
                    })
                }else {
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.text = "取消选择"
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.setTextColor(Color.parseColor("#5b89ff"))
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.setBackgroundResource(R.drawable.bg_bid_blue_round)
                    holder?.containerView?.findViewById<LinearLayout>(R.id.cardLl)?.setBackgroundResource(R.drawable.bg_bid_order_check)
                    holder?.containerView?.findViewById<ImageView>(R.id.isChoseIv)?.visibility = View.VISIBLE
                    
                    holder?.containerView?.findViewById<TextView>(R.id.checkTv)?.setOnClickListener( object: View.OnClickListener{
                        override fun onClick(view: View?) {
                            // Same confirm step as choosing, but it leads to cancleDriver for this
                            // row.
                            showRemindDialog("取消选择", "您确定取消选择该司机吗?", null, object :BaseDialog.CustomListener{
                                override fun click() {
                                    cancleDriver(position)
                                }
                            })
                        }
                    })

                }


            }
            )

        bidRecycler.adapter = bidAdapter
        // The response callback also clears this flag, so the spinner stops after every finished
        // request.
        findViewById<SwipeRefreshLayout>(R.id.refreshSRL).isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.refreshSRL).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.refreshSRL).setOnRefreshListener (object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // getBidList(true) resets the page to 1 as well.
                currentPage = 1
                getBidList(true)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Assumes the callback always receives the list, and that it uses a
                // LinearLayoutManager, as set above.
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                //获取最后一个完全显示的ItemPosition
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                // With an empty list, findLastCompletelyVisibleItemPosition returns -1 and the
                // count is 0, so the end test passes; bidList.size 0 is below 1 * 5, and paging
                // stops at the next check.
                val totalItemCount = recyclerView.adapter.itemCount


                // 判断是否滚动到底部
                if (lastVisibleItem == totalItemCount-1) {
                    //加载更多功能的代码
                    if(loading) return
                    // A page shorter than pageSize, or empty, means the server has no more
                    // records, so paging stops. With pageSize 5, ten bids after page 2 ask for page
                    // 3; twelve bids after page 3, or ten after an empty page 3, ask for nothing.
                    if(bidList.size < currentPage * pageSize) return
                    // The page is raised before the request is sent; the callback lowers it again
                    // if that page fails, so the same page is requested next time.
                    currentPage ++
                    getBidList(false)
                }
            }
        })

        //取消pop
        findViewById<ImageView>(R.id.alph_bg).setOnClickListener (object : View.OnClickListener{
            // Dismissing the popup triggers its dismiss listener, which hides this overlay.
            override fun onClick(view: View) {
                popWindow.dismiss()
            }

        })
    }

    fun initPop() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_windows, null)
        // Full width with wrapped height; the content view is attached on the next line.
        popWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        popWindow.contentView = contentView
        // The four sort options share the same colour pair, and textClick marks the active one
        // through isSelected.
        popWindow.contentView.findViewById<TextView>(R.id.price_asc).selector(Color.parseColor("#3d3d4b"), Color.parseColor("#FFB313"))
        popWindow.contentView.findViewById<TextView>(R.id.price_desc).selector(Color.parseColor("#3d3d4b"), Color.parseColor("#FFB313"))
        popWindow.contentView.findViewById<TextView>(R.id.time_asc).selector(Color.parseColor("#3d3d4b"), Color.parseColor("#FFB313"))
        popWindow.contentView.findViewById<TextView>(R.id.time_desc).selector(Color.parseColor("#3d3d4b"), Color.parseColor("#FFB313"))

        // Divider views marked in textClick: view1 goes with price ascending, view2 with price
        // descending and view3 with time ascending; time descending marks none.
        popWindow.contentView.findViewById<View>(R.id.view1).setSelectBG( getResources().getColor(R.color.divider_color),Color.parseColor("#FFB313"))
        popWindow.contentView.findViewById<View>(R.id.view2).setSelectBG( getResources().getColor(R.color.divider_color),Color.parseColor("#FFB313"))
        popWindow.contentView.findViewById<View>(R.id.view3).setSelectBG( getResources().getColor(R.color.divider_color),Color.parseColor("#FFB313"))

        popWindow.contentView.findViewById<TextView>(R.id.price_asc).setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View) {
                textClick(1)
            }

        })
        popWindow.contentView.findViewById<TextView>(R.id.price_desc).setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View) {
                textClick(2)
            }

        })
        popWindow.contentView.findViewById<TextView>(R.id.time_asc).setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View) {
                textClick(3)
            }

        })
        popWindow.contentView.findViewById<TextView>(R.id.time_desc).setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View) {
                textClick(4)
            }

        })

        popWindow.isClippingEnabled = true

        //关闭时隐藏遮罩
        popWindow.setOnDismissListener(object: PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val alpha: ImageView = findViewById(R.id.alph_bg)
                alpha.visibility = View.GONE
            }

        })

    }

    /**
     * Maps the popup option to the sort fields: 1 and 2 set bidSort to ASC or DESC, 3 and 4 set
     * takingTimeSort. For example, tag 3 gives takingTimeSort "ASC" and bidSort "". Every
     * selection mark is cleared first so that only one option shows as active.
     */
    fun textClick(tag: Int) {
        popWindow.contentView.findViewById<TextView>(R.id.price_asc).isSelected = false
        popWindow.contentView.findViewById<TextView>(R.id.price_desc).isSelected = false
        popWindow.contentView.findViewById<TextView>(R.id.time_desc).isSelected = false
        popWindow.contentView.findViewById<TextView>(R.id.time_asc).isSelected = false

        popWindow.contentView.findViewById<View>(R.id.view1).isSelected = false
        popWindow.contentView.findViewById<View>(R.id.view2).isSelected = false
        popWindow.contentView.findViewById<View>(R.id.view3).isSelected = false
        when(tag){
            1 -> {
                 bidSort = "ASC"
                 takingTimeSort = ""
                popWindow.contentView.findViewById<TextView>(R.id.price_asc).isSelected = true
                popWindow.contentView.findViewById<View>(R.id.view1).isSelected = true
            }
            2 -> {
                 bidSort = "DESC"
                 takingTimeSort = ""
                popWindow.contentView.findViewById<TextView>(R.id.price_desc).isSelected = true
                popWindow.contentView.findViewById<View>(R.id.view2).isSelected = true
            }
            3 -> {
                takingTimeSort = "ASC"
                bidSort = ""
                popWindow.contentView.findViewById<TextView>(R.id.time_asc).isSelected = true
                popWindow.contentView.findViewById<View>(R.id.view3).isSelected = true
            }
            4 -> {
                takingTimeSort = "DESC"
                bidSort = ""
                popWindow.contentView.findViewById<TextView>(R.id.time_desc).isSelected = true
            }
        }
        // Closes the popup and reloads from page 1, so earlier pages sorted another way are
        // dropped. A tag outside 1..4 leaves the sort unchanged but still clears the marks and
        // reloads.
        popWindow.dismiss()
        getBidList(true)
    }

    /**
     * Works as a toggle: when the popup is open it is closed, otherwise the dimming overlay is
     * shown and the popup opens below rightIv.
     */
    fun showPop() {
        if (popWindow.isShowing) {
            popWindow.dismiss()
        } else {
            val alpha: ImageView = findViewById(R.id.alph_bg)
            alpha.visibility = View.VISIBLE
            popWindow.showAsDropDown(rightIv, 0, 0) //显示在Button的下方 并无偏移

        }
    }

    //请求竞价排名列表
    fun getBidList(isClear: Boolean) {
        // Blocks only scroll paging; a clearing load from refresh, sort or choice is sent even
        // while another request is in flight.
        loading = true
        // A clearing load (sort, choice, refresh) starts again from the first page.
        if (isClear) currentPage = 1

        val bidSortRequest = RequestGetQuoteSort()
        bidSortRequest.token = RespModule.loginUser.token
        // Every request for the list sends the order id from the intent, along with the current
        // token, sort fields and page.
        bidSortRequest.order_id = intent.getStringExtra("order_id")
        bidSortRequest.bid_sort = bidSort
        bidSortRequest.taking_time_sort = takingTimeSort
        bidSortRequest.pageIndex = currentPage
        bidSortRequest.pageSize = pageSize

        bidSortRequest.async(object : IRequester{
            override fun callback(result: Any?) {
                // Runs before any result check, so a null or failed response also ends the loading
                // state and the spinner.
                loading = false
                findViewById<SwipeRefreshLayout>(R.id.refreshSRL)?.isRefreshing = false
                if (result == null) {
                    // A later page that failed is asked for again on the next scroll.
                    if (!isClear) currentPage--
                    CacheUtil.context?.getString(R.string.service_failed)?.let { toast(it) }
                    return
                }

                // A result of any other type is ignored. An unsuccessful clearing load leaves the
                // shown list as it was.
                if (result is RequestGetQuoteSort.Response) {
                    if(result.success){
                        // Clearing happens only after a successful response, so a failed refresh
                        // keeps the earlier rows.
                        if(isClear) bidList.clear()
                        bidList.addAll(result.data.records)
                        findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                        // Runs after bidList is updated so the top card reflects the chosen bid in
                        // the new records.
                        setTopCart()

                        // Decided on the whole list rather than the latest page, so an empty later
                        // page keeps the earlier rows and the empty panel stays hidden.
                        if(CollectionUtils.isEmpty(bidList)){
                            findViewById<LinearLayout>(R.id.emptyLl)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.emptyTv).text = "该订单还没有人竞价"
                        }else{
                            findViewById<LinearLayout>(R.id.emptyLl)?.visibility = View.GONE

                        }

                    } else if (!isClear) currentPage--
                }
            }
        })
    }
    //获取置顶要显示的数值
    fun setTopCart(){

        // Walks the whole loaded list; each bid with is_chose 1 overwrites the card, so the last
        // such bid is the one shown. When none is chosen nothing here is written.
        for (i in 0..bidList.size-1){
            if(bidList[i].is_chose == 1 ){
                currentBid = bidList[i]
                findViewById<TextView>(R.id.chose_dNameTv).text = "${currentBid!!.driver_name}"
                if(currentBid!!.performance_member == 1){
                    findViewById<ImageView>(R.id.chose_vipIv)?.visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.chose_vipIv)?.visibility = View.GONE
                }
                findViewById<RatingBar>(R.id.chose_rating)?.rating = currentBid!!.average_appraise.toFloat()
                findViewById<TextView>(R.id.chose_descriptionTv).text = "已接单 ${currentBid!!.taking_order_count} | 平均接单时间${currentBid!!.average_taking_time}小时"
                findViewById<TextView>(R.id.chose_bidPriceTv).text = "￥ ${currentBid!!.current_bid}"
                findViewById<TextView>(R.id.chose_carTypeTv).text = "车型 ${currentBid!!.freight_car_size} | 可装${currentBid!!.goods_weight}吨${bidList[i].goods_volumn}方"



                findViewById<TextView>(R.id.chose_callTv)?.setOnClickListener( object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Calls by the index in bidList at the time setTopCart ran.
                        callDriver(i)
                    }
                })
            }

        }
    }
    //呼叫司机
    internal fun callDriver(position: Int) {
        // A null phone number shows an error toast instead of opening the dialer.
        if (bidList.get(position).phone_num != null) {
            val number = bidList.get(position).phone_num
            IntentUtils.openCallPan(CacheUtil.context, number)
        } else {
            toast("司机号码错误")
        }
    }

    //选择司机
    internal fun choseDriver(bidIndex: Int){
        // Sends the order and the driver_id of the bid at bidIndex, as a string. A success reloads
        // from page 1 so is_chose flags and the top card come back from the server; an
        // unsuccessful response shows nothing.
        var choseDriver = RequestChoseDriver()
        choseDriver.token = RespModule.loginUser.token
        choseDriver.order_id = intent.getStringExtra("order_id")
        choseDriver.driver_id = bidList.get(bidIndex).driver_id.toString()

        choseDriver.async(object : IRequester{
            override fun callback(result: Any?) {
                if (result == null) {
                    CacheUtil.context?.getString(R.string.service_failed)?.let { toast(it) }
                    return
                }

                if (result is RequestChoseDriver.Response) {
                    if(result.success){
                        toast("选择成功")
                        getBidList(true)
                    }
                }
            }
        })
    }

    //取消选择司机
    internal fun cancleDriver(bidIndex: Int){
        // Mirrors choseDriver with the cancel request, and also reloads from page 1 on success.
        var choseDriver = RequestCancleChoseDriver()
        choseDriver.token = RespModule.loginUser.token
        choseDriver.order_id = intent.getStringExtra("order_id")
        choseDriver.driver_id = bidList.get(bidIndex).driver_id.toString()

        choseDriver.async(object : IRequester{
            override fun callback(result: Any?) {
                if (result == null) {
                    CacheUtil.context?.getString(R.string.service_failed)?.let { toast(it) }
                    return
                }

                if (result is RequestCancleChoseDriver.Response) {
                    if(result.success){
                        toast("取消选择成功")
                        getBidList(true)
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK to the calling screen, whether or not anything changed.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

}
