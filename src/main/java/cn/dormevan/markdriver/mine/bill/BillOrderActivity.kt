/*
 * Shows the logged-in user's orders page by page so they can be picked for invoicing, with a
 * running count and total, and passes the picked order ids to the next screen. Each load from
 * getBillOrder fills orderList and, at the same indices, checkList. The row binder and the
 * select-all box write checkList, and calcFee and the next button read it back through
 * getCheckedData. The page counter index is reset by resume and pull-to-refresh, raised by
 * scrolling to the end, and lowered again when a later page fails.
 */
package cn.dormevan.markdriver.mine.bill

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import cn.quavobex.alib.util.Lg
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterBillList
import cn.dormevan.markdriver.utils.CollectionUtils

import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.timeAgo
import com.cyriza.qingdaoproject.base.toast

import cn.quavobex.alib.network.IRequester

class BillOrderActivity : BaseActivity() {
    /**
     * Orders loaded so far, across pages, in display order; the adapter is built from this list,
     * and notifyDataSetChanged is called after it changes.
     */
    var orderList = ArrayList<RequesterBillList.Data>()
    /**
     * One tick flag per order, at the same index as orderList; getCheckedData and the row binder
     * pair the two lists by position, so they must always grow and clear together.
     */
    var checkList = ArrayList<Boolean>()

    /**
     * Zero-based page number sent as pageIndex, set before each getBillOrder call because the
     * requester reads it when it is built.
     */
    private var index = 0
    /**
     * Also used by the scroll listener to decide whether another page may exist.
     */
    private var pageSize = 20

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_order)

        setTitleText("选择开票订单")
        setRightBtText("开票历史") {
            startActivity(Intent(this, BillHistoryActivity::class.java))
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CommenAdapter<RequesterBillList.Data>(
            orderList,
            createView = { group, viewType ->
                inflateView(group, R.layout.item_bill_order)
            },
            binder = { holder, position ->
                val checkBox = holder?.containerView?.findViewById<CheckBox>(R.id.checkbox)
                holder?.containerView?.findViewById<CheckBox>(R.id.checkbox)?.setOnCheckedChangeListener { buttonView, isChecked ->
                    checkList[position] = isChecked

                    // The total is recomputed from every flag in checkList rather than adjusted by
                    // this one row.
                    calcFee()
                }
                // Set after this position's listener replaced the one a recycled row still had
                checkBox?.isChecked = checkList[position]

                val item = orderList[position]

                holder?.containerView?.findViewById<TextView>(R.id.orderFromTv)?.text = item.start_address_city+item.start_address_district
                holder?.containerView?.findViewById<TextView>(R.id.orderToTv)?.text = item.end_address_city+item.end_address_district

                val goodName = RespModule.hwList.firstOrNull {
                    // If no code in hwList matches, goodName is null and the label text shows
                    // "null".
                    it.dataCode == item.goods_category
                }?.dataName
                if (item.transport_order_type=="1"){
                    holder?.containerView?.findViewById<TextView>(R.id.orderDescTv)?.text = "$goodName | ${item.goods_weight}吨${item.goods_volumn}方"
                }else{
                    holder?.containerView?.findViewById<TextView>(R.id.orderDescTv)?.text = "$goodName | ${item.goods_weight}吨${item.goods_volumn}方"
                }

                holder?.containerView?.findViewById<TextView>(R.id.orderTimeTv)?.text = if (item.order_time != null) timeAgo(
                    item.order_time
                ) else ""
                holder?.containerView?.findViewById<TextView>(R.id.orderNumTv)?.text = "订单号:" + item.order_no
                holder?.containerView?.findViewById<TextView>(R.id.orderPriceTv)?.text = "¥ ${holder!!.formatPrice(item.cost?:"0")}"
                holder?.containerView?.findViewById<TextView>(R.id.statusLabelTv)?.text = RespModule.statusList[item.transport_order_state.toInt()]
                holder?.containerView?.findViewById<TextView>(R.id.statusLabelTv)?.setBackgroundResource(R.drawable.bg_order_status_blue)

                if (item.pay_mode=="1") {
                    // Only pay_mode "1" gets this label; any other value, null included, gets the
                    // other one.
                    holder?.containerView?.findViewById<TextView>(R.id.payLabelTv)?.text = "先付"
                }else{
                    holder?.containerView?.findViewById<TextView>(R.id.payLabelTv)?.text = "到付"
                }

            }
        )

        // Listeners are set up once here; the first data load comes from onResume.
        initListener()
    }

    // Loads on every resume, the first one included. Coming back reloads from the first page,
    // which replaces the list; reloading the page reached by scrolling would append it again.
    override fun onResume() {
        super.onResume()
        index = 0
        getBillOrder()
    }
    @SuppressLint("SetTextI18n")
    internal fun calcFee(){
        val checkedOrders = getCheckedData()
        var fee = 0.0
        for (item in checkedOrders) {
            fee += item.cost.toDouble()
        }
        val count = checkedOrders.size
        findViewById<TextView>(R.id.labelTv).text = "$count 个订单，共${String.format("%.2f", fee)}元"
    }
    /**
     * Walks checkList and picks the orderList entry at each true index, keeping display order;
     * with nothing ticked the result is empty.
     */
    private fun getCheckedData():ArrayList<RequesterBillList.Data>{
        var result = ArrayList<RequesterBillList.Data>()
        checkList.forEachIndexed { index, b ->
            if (checkList[index]) {
                result.add(orderList[index])
            }
        }

        return result
    }

    private fun getBillOrder() {
        // The spinner doubles as the in-flight flag: the scroll listener checks isRefreshing and
        // starts no page request while one is running.
        findViewById<SwipeRefreshLayout>(R.id.billSrl).isRefreshing = true
        val requester = RequesterBillList().apply {
            token = RespModule.loginUser.token
            userId = RespModule.loginUser.userID
            pageIndex = index
            pageSize = this@BillOrderActivity.pageSize
        }

        requester.async(this, object : IRequester {
            override fun callback(response: Any?) {
                // The flag is cleared for every response, before the kind of response is looked
                // at.
                findViewById<SwipeRefreshLayout>(R.id.billSrl).isRefreshing = false
                // A response of any other type matches no branch and only stops the spinner.
                when {
                    response == null -> {
                        // A page that did not load is asked for again by the next scroll
                        if (index > 0) index--
                        toast(getString(R.string.service_failed))
                        findViewById<LinearLayout>(R.id.emptyLl).visibility = View.VISIBLE
                    }
                    response is RequesterBillList.Response -> {
                        if (response.success) {
                            // Only the first page replaces the lists, empty or not; later pages
                            // append, and both lists are cleared together to keep their indices
                            // aligned.
                            if (index == 0) {
                                orderList.clear()
                                checkList.clear()
                            }
                            if (!CollectionUtils.isEmpty(response.data)) {
                                orderList.addAll(response.data)
                                response.data.forEach {
                                    checkList.add(false)
                                }
                                findViewById<LinearLayout>(R.id.emptyLl).visibility = View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.emptyLl).visibility = View.VISIBLE
                            }
                            findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                            // After a first-page reload every flag is false, so the label drops
                            // back to zero orders.
                            calcFee()
                        } else {
                            // Same rollback as for a null response, so the failed page is
                            // requested again on the next scroll.
                            if (index > 0) index--
                            toast(response.msg)
                            findViewById<LinearLayout>(R.id.emptyLl).visibility = View.VISIBLE
                        }

                    }
                }
            }

        })
    }

    private fun initListener() {
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                // Only an item fully on screen counts, so the last row must be completely shown
                // before a load is tried.
                val lastItem = layoutManager.findLastCompletelyVisibleItemPosition()
                // Load the next page once the last item is fully visible and the last page was full
                if (lastItem == recyclerView.adapter.itemCount - 1) {
                    // A full last page leaves the size a multiple of pageSize: 40 orders gives 40
                    // % 20 = 0 and page index 2 is requested, while 35 gives 15 and nothing is
                    // loaded.
                    if (!findViewById<SwipeRefreshLayout>(R.id.billSrl).isRefreshing && orderList.size % pageSize == 0) {
                        Lg.println("picher", "加载更多")
                        index++
                        getBillOrder()
                    } else {
                        Lg.println("picher", "没有更多")
                    }
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.billSrl).setOnRefreshListener {
            // Pull-to-refresh always restarts from the first page, which replaces both lists.
            index = 0
            // If the box was ticked, unticking it fires its listener, which clears every flag
            // before the reload.
            findViewById<CheckBox>(R.id.allCheckCb).isChecked = false
            getBillOrder()
        }

        // Sets every flag, then rebinding sets each shown row's box; each row's listener fires
        // when its box changes state, writing the same flag and calling calcFee.
        findViewById<CheckBox>(R.id.allCheckCb).setOnCheckedChangeListener { buttonView, isChecked ->
            checkList.forEachIndexed { index, b ->
                checkList[index] = isChecked
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter.notifyDataSetChanged()
        }

        findViewById<TextView>(R.id.nextBt).setOnClickListener {

            val checkedOrders = getCheckedData()
            // Nothing is passed on when no order is ticked; the user only gets a toast.
            if (checkedOrders.size != 0) {
                val buffer = StringBuffer()
                checkedOrders.forEach {
                    // Each id is followed by a comma, e.g. ids 7 and 9 build "7,9,".
                    buffer.append(it.id).append(",")
                }

                // Drops the trailing comma, so "7,9," becomes "7,9"; the list is known to be
                // non-empty here, so the buffer holds at least one comma.
                buffer.delete(buffer.length - 1, buffer.length)
                // The ids go to BillListActivity as one comma-separated string under
                // BaseActivity.ARG_ORDER_IDS.
                startActivity(Intent(this, BillListActivity::class.java).putExtra(BaseActivity.ARG_ORDER_IDS, buffer.toString()))
            }else{
                toast("请选择要开票的订单")
            }

        }
    }
}
