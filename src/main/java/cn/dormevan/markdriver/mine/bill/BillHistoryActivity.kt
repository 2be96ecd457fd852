/*
 * Shows the logged-in user's past bill requests in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. onCreate gives the RecyclerView adapter the shared mListDatas list,
 * hooks the refresh gesture to a reload, and then runs the first load. Every load goes through
 * requestBillList, which refills mListDatas in place and notifies the adapter, so the rows and the
 * empty-state view stay in step. Tapping a row passes that row's data object to BillDetailActivity
 * under ARG_BILL_ORDER_BEAN.
 */
package cn.dormevan.markdriver.mine.bill

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestBillHistory
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.TimerUtils

import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_bill_history.*
import kotlinx.android.synthetic.main.item_bill_history_list.view.*

class BillHistoryActivity : BaseActivity() {

    // The adapter gets this list by reference; the code only clears and refills it and never
    // replaces it, so the adapter always sees the same instance.
    private var mListDatas = ArrayList<RequestBillHistory.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_history)

        setTitleText(R.string.title_bill_history)

        // The adapter is set up before initData fires the first request, so the first result has
        // an adapter to notify.
        initComp()
        initListener()
        initData()
    }

    private fun initListener() {
        billSrl.setOnRefreshListener {
            requestBillList()
        }
    }

    private fun initComp() {
        historyRv.layoutManager = LinearLayoutManager(this)
        historyRv.adapter = CommenAdapter(
            mListDatas, null, null,
            { parent, viewType ->
                this@BillHistoryActivity.inflateView(parent, R.layout.item_bill_history_list)
            },
            { holder, position ->

                val item = mListDatas[position]

                holder?.apply {
                    // The amount is shown through its toString with no formatting, and both dates
                    // are formatted with the same year/month/day pattern.
                    containerView.totalTv.text = item.amount.toString()

                    // taxState "0": invoice still pending, show the apply time
                    if (item.taxState == "0") {
                        containerView.stateTv.text = "待\n开\n票"
                        containerView.stateTv.background = containerView.resources.getDrawable(R.mipmap.bg_bill2)

                        containerView.billTimeTv.text = TimerUtils.formatTime(item.applyTime, "yyyy/MM/dd")
                    } else {
                        // Any taxState other than "0", including null, takes this branch, so the
                        // row shows makeTime and the other background.
                        containerView.stateTv.text = "已\n开\n票"
                        containerView.stateTv.background = containerView.resources.getDrawable(R.mipmap.bg_bill1)


                        containerView.billTimeTv.text = TimerUtils.formatTime(item.makeTime, "yyyy/MM/dd")
                    }
                }

                // A new listener is set on every bind and captures the item for this position, so
                // a recycled row opens the item it currently shows.
                holder?.containerView?.setOnClickListener {
                    startActivity(
                        Intent(this@BillHistoryActivity, BillDetailActivity::class.java).putExtra(
                            ARG_BILL_ORDER_BEAN, item
                        )
                    )
                }
            }
        )
    }

    private fun initData() {
        requestBillList()
    }

    private fun requestBillList() {
        // The spinner is turned on here so the first load from initData shows the same indicator
        // as a pull; the callback turns it off first thing on every path.
        billSrl.isRefreshing = true

        val request = RequestBillHistory()
        request.token = RespModule.loginUser.token
        request.userId = RespModule.loginUser.userID

        request.async(this, object : IRequester {
            override fun callback(result: Any?) {
                billSrl.isRefreshing = false

                // A null result counts as a service failure: the toast and the empty view appear
                // only when CacheUtil.context is non-null, and the old rows stay in the list.
                if (result == null) {
                    CacheUtil.context?.let {
                        toast(it.getString(R.string.service_failed))
                        emptyLl?.visibility = View.VISIBLE
                    }
                    return
                }

                when (result) {
                    is RequestBillHistory.Response -> {
                        if (result.success) {
                            // A successful call with no data still clears the previous rows, so no
                            // old bills are left behind the empty view.
                            if (CollectionUtils.isEmpty(result.data)) {
                                mListDatas.clear()
                                historyRv?.adapter?.notifyDataSetChanged()
                                emptyLl?.visibility = View.VISIBLE
                            } else {
                                mListDatas.clear()
                                mListDatas.addAll(result.data)

                                historyRv?.adapter?.notifyDataSetChanged()
                                emptyLl?.visibility = View.GONE
                            }
                        } else {
                            // On a failed response the previous rows are kept while the empty view
                            // is made visible and the server message is shown.
                            emptyLl?.visibility = View.VISIBLE
                            toast(result.msg)
                        }
                    }
                }
            }

        })
    }
}
