/*
 * Shows one paged list of messages, either the user's own or system notices, chosen once from an
 * intent extra. Both request methods fetch page currentPage of pageSize records and pass
 * successful results to doSucceed, which fills msgList, the list the adapter reads. Creation and
 * pull-to-refresh request with isClear true to replace the list. Scrolling to the last fully
 * visible row advances currentPage and requests with isClear false to append. The loading flag and
 * the page rollback on failure keep scrolling from firing overlapping or skipped page requests.
 */
package cn.dormevan.markdriver.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterSysMsg
import cn.dormevan.markdriver.service.RequesterUserMsg
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.StringUtils
import cn.dormevan.markdriver.utils.TimerUtils
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast
import kotlinx.android.synthetic.main.activity_msg_list.*
import kotlinx.android.synthetic.main.item_msg_list.view.*

class MsgListActivity : BaseActivity() {

    // Values of the ARG_MSG_TYPE extra that pick which list this screen loads.
    companion object {
        var MSG_TYPE_SYS = 0
        var MSG_TYPE_MINE = 1
    }

    // True while a next-page request is in flight; only the scroll listener sets it, and both
    // request callbacks clear it.
    private var loading = false
    // One-based page index sent as req.index.
    private var currentPage = 1
    private var pageSize = 10
    // Any value other than MSG_TYPE_MINE loads the system list, because every branch below tests
    // only for MSG_TYPE_MINE.
    private var flag = MSG_TYPE_MINE

    // The adapter reads this same list object, so changes show only after notifyDataSetChanged in
    // doSucceed.
    var msgList = ArrayList<RequesterUserMsg.Record>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        // Falls back to the user's own messages when the extra is missing.
        flag = intent.getIntExtra(ARG_MSG_TYPE, MSG_TYPE_MINE)
        setTitleText(if (flag == MSG_TYPE_MINE) "我的消息" else if (flag == MSG_TYPE_SYS) "系统通告" else "消息")
        initComp()
        if (flag == MSG_TYPE_MINE) {
            requestUserList(true)
        } else {
            requestSYSList(true)
        }
    }

    private fun initComp() {
        msgListRv.layoutManager = LinearLayoutManager(this)
        msgListRv.setHasFixedSize(true)
        // The binder fills each row from msgList and opens MsgDetailActivity with the tapped
        // record; createView inflates item_msg_list for every row.
        msgListRv.adapter = CommenAdapter<RequesterUserMsg.Record>(msgList,
            binder = { holder, position ->
                var data = msgList[position]
                holder?.apply {
                    // A record without a title falls back to a fixed label.
                    containerView.msgTitleTv.text = msgList[position].title ?: "通知"
                    containerView.msgContentTv.text = StringUtils.resetMsg(msgList[position].content) ?: ""
                    containerView.msgTimeTv.text =
                            TimerUtils.formatTime(data.createTime, "yyyy-MM-dd HH:mm:ss")
                }
                holder?.containerView?.setOnClickListener {
                    val intent = Intent(this@MsgListActivity, MsgDetailActivity::class.java)
                    // Passing the whole record as an extra requires Record to be Serializable or
                    // Parcelable.
                    intent.putExtra(ARG_MSG_BEAN, data)
                    startActivity(intent)
                }
            }, createView = { parent, viewType ->
        inflateView(parent, R.layout.item_msg_list)
    })

        refreshSRL.setRefreshing(false)
        refreshSRL.setColorSchemeResources(R.color.colorPrimary)
        refreshSRL.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh restarts at page 1 and replaces the list rather than appending to it.
                currentPage = 1
                if (flag == MSG_TYPE_MINE) {
                    requestUserList(true)
                } else {
                    requestSYSList(true)
                }
            }
        })
        msgListRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {


            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView!!.layoutManager
                val visibleItemPosition =
                        (lm as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                val allItemCount = recyclerView.adapter.itemCount
                // Load the next page once the last item is fully visible and the last page was full;
                // an empty list (position -1) has no last item, its first page is still loading
                if (allItemCount > 0 && visibleItemPosition == allItemCount - 1) {
                    if (loading) return
                    // A short page means there is no more data. With 20 items and pageSize 10, 20
                    // % 10 is 0, so page 3 is requested. With 15 items, 15 % 10 is 5, so nothing
                    // is loaded.
                    if (!(msgList.size % pageSize == 0)) return
                    loading = true
                    // The page is advanced before the request and rolled back when it fails;
                    // pull-to-refresh resets it to 1.
                    currentPage++
                    if (flag == MSG_TYPE_MINE) {
                        requestUserList(false)
                    } else {
                        requestSYSList(false)
                    }

                }
            }
        })
    }

    private fun requestSYSList(isClear: Boolean) {
        val req = RequesterSysMsg()
        req.token = RespModule.loginUser.token
        req.index = currentPage
        req.pagesize = pageSize
        // The callback gets null when the request failed outright; otherwise the response's
        // success flag decides between a toast and doSucceed.
        req.async(this) { it ->
            loading = false
            refreshSRL?.setRefreshing(false)
            when (it) {
                null -> {
                    // Only appending requests advanced the page, so only they roll it back; a
                    // failed refresh stays on page 1.
                    if (!isClear) currentPage--
                    toast(getString(R.string.service_failed))
                    // The empty view is shown on failure even if msgList still holds rows.
                    emptyLl?.visibility = View.VISIBLE
                }
                is RequesterSysMsg.Response -> {
                    if (!it.success) {
                        if (!isClear) currentPage--
                        toast(it.msg)
                    } else {
                        doSucceed(it.data.records, isClear)
                    }
                }
            }
        }
    }

    // Replaces msgList when isClear is true and appends otherwise, then redraws all rows. When
    // CollectionUtils.isEmpty reports data as empty, msgList is left untouched, even on refresh,
    // and only the empty view is shown.
    private fun doSucceed(data: List<RequesterUserMsg.Record>?, isClear: Boolean) {
        if (!CollectionUtils.isEmpty(data)) {
            if (isClear) {
                msgList.clear()
            }
            if (data != null) msgList.addAll(data)
            msgListRv.adapter.notifyDataSetChanged()
            emptyLl?.visibility = View.GONE
        } else {
            emptyLl?.visibility = View.VISIBLE
        }
    }

    // Follows the same flow as requestSYSList, but for the user's own messages; here emptyLl is
    // accessed without a null check.
    private fun requestUserList(isClear: Boolean) {
        val req = RequesterUserMsg()
        req.token = RespModule.loginUser.token
        req.index = currentPage
        req.pagesize = pageSize
        req.async(this) { it ->
            loading = false
            refreshSRL?.setRefreshing(false)
            when (it) {
                null -> {
                    if (!isClear) currentPage--
                    toast(getString(R.string.service_failed))
                    emptyLl.visibility = View.VISIBLE
                }
                is RequesterUserMsg.Response -> {
                    if (!it.success) {
                        if (!isClear) currentPage--
                        toast(it.msg)
                    } else {
                        doSucceed(it.data.records, isClear)
                    }
                }
            }
        }
    }
}
