/*
 * Shows the account's balance records as a paged list grouped by month, with one header row per
 * month followed by that month's entries. asyncFin requests a page and sorts each nonzero entry
 * into a Target by its month string, then notifies the adapter. The adapter's getCount writes each
 * group's header position into section and rebuilds sectionList, and the binder relies on both
 * through getSection. The state shared across these steps is targetList, sectionList, currentPage
 * and loading.
 */
package cn.dormevan.markdriver.mine.wallet

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterFinList
import cn.dormevan.markdriver.utils.StringUtils
import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_finance.*
import kotlinx.android.synthetic.main.item_fin_cell.*
import kotlinx.android.synthetic.main.item_fin_head.*

class FinanceActivity : BaseActivity() {
    // Set before each request and cleared in its callback, so the scroll listener won't start a
    // second page load while one is pending.
    private var loading = false
    private var targetList = ArrayList<Target>()
    // Adapter positions of the month header rows
    private var sectionList = ArrayList<Int>()

    // The formatted month string is both the grouping key and the header text, so entries join a
    // group only on exact string equality.
    private var sdf = SimpleDateFormat("yyyy年MM月")
    private var tSdf = SimpleDateFormat("MM-dd HH:mm:ss")

    // One-based page number: raised before a paging request and lowered again when that request
    // fails, but never below 1.
    private var currentPage = 1
    private var pageSize = 20

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finance)

        setTitleText("余额明细")

        finRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // View type 1 is a month header (its position is in sectionList) and type 2 is an entry
        // row.
        finRv.adapter = CommenAdapter<Target>(targetList, getViewType = { i ->
            if (sectionList.contains(i)) {
                1
            } else {
                2
            }
        }, createView = { parent, viewType ->
            if (viewType == 1) {
                this@FinanceActivity.inflateView(parent, R.layout.item_fin_head)
            } else {
                this@FinanceActivity.inflateView(parent, R.layout.item_fin_cell)
            }
        }, getCount = {
            var count = list.size

            sectionList.clear()

            // Each group takes one header row followed by its entries
            for (i in 0 until list.size) {
                // Example: groups of 3 and 2 entries give sections 0 and 4 and a count of 2 + 5 =
                // 7, so positions 1 to 3 belong to group 0 and 5 to 6 to group 1.
                if (i == 0) {
                    list[i].section = 0
                } else {
                    list[i].section =
                            list[i - 1].section + list[i - 1].targets.size + 1
                }
                sectionList.add(list[i].section)
                count += list[i].targets.size
            }

            count
        }, binder = { holder, position ->
            val section = getSection(list, position)

            if (sectionList.contains(position)) {
                holder?.dateTv?.text = list[section].name
            } else if (holder != null) {
                // Header positions are added to sectionList in group order, so
                // sectionList[section] is this group's header. Position 5 in group 1 (header 4)
                // gives entry index 0.
                var detail = list[section].targets[position - sectionList[section] - 1]

                if (!StringUtils.isEmpty(detail.orderNo)) {
                    holder.titleTv.text = "订单${detail.orderNo}"
                } else {
                    holder.titleTv.text = detail.typename
                }

                // Side 1 is shown as an inflow with "+" in one colour; any other side value gets
                // "-" in another.
                if (detail.side == 1) {
                    holder.priceTv.text = "+"
                    holder.priceTv.setTextColor(Color.parseColor("#ffb313"))
                } else {
                    holder.priceTv.text = "-"
                    holder.priceTv.setTextColor(Color.parseColor("#3d3d4b"))
                }

                // Appends the formatted amount after the sign set just above.
                holder.priceTv.text =
                        holder.priceTv.text.toString() + holder.formatPrice(
                                detail.amount.toString()
                        )

                holder.timeTv.text = tSdf.format(Date(detail.transDate))
                holder.typeTv.text = detail.typename ?: ""
            }
        })

        // A pull to refresh restarts at page 1, and isClear makes the callback drop the existing
        // groups.
        refreshSRL.setOnRefreshListener {
            currentPage = 1
            asyncFin(true)
        }

        refreshSRL.setColorSchemeResources(R.color.colorPrimary)

        showLoadingDialog()
        asyncFin(true)

        finRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // When the last fully visible row is the adapter's last row, the next page is
                // requested.
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                val lastCompletelyVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()

                if (lastCompletelyVisibleItemPosition == finRv.adapter.itemCount - 1) {
                    if (loading) {
                        return
                    } else {
                        currentPage++
                        asyncFin(false)
                    }
                }
            }
        })
    }

    // Returns the index of the group that the given adapter position belongs to
    private fun getSection(list: List<Target>, position: Int): Int {
        // For a header position, its index in sectionList is the group index.
        if (sectionList.contains(position)) {
            return sectionList.indexOf(position)
        }

        // An entry belongs to group i if it lies strictly between header i and header i+1. If no
        // pair matches, the last group is assumed. Example: sections 0 and 4, position 5 fails for
        // i=0 and so falls through to group 1.
        for (i in 0..(list.size - 2)) {
            if (position > list[i].section && position < list[i + 1].section) {
                return i
            }
        }

        return list.size - 1
    }

    private fun asyncFin(isClear: Boolean) {

        loading = true

        var requester = RequesterFinList()
        requester.userAccountId =
                RespModule.loginUser.accountID
        requester.token = RespModule.loginUser.token

        requester.size = pageSize.toString()
        requester.current = "$currentPage"

        requester.async(this, object : IRequester {
            override fun callback(result: Any?) {

                // Loading state, dialog and refresh spinner are reset first, whatever the result.
                loading = false
                dismissLoadingDialog()
                refreshSRL.isRefreshing = false
                // A null result counts as failure, and the page counter is rolled back so the same
                // page is retried on the next scroll.
                if (result == null) {
                    if (currentPage > 1) {
                        currentPage--
                    }
                    toast(getString(R.string.service_failed))
                    return
                }

                if (result is RequesterFinList.Response) {
                    if (result.success) {
                        result.data?.let {

                            // When appending, entries from a month already on screen merge into
                            // that existing group even if they arrive on a later page.
                            if (isClear) {
                                targetList.clear()
                            }

                            // Group the entries by month
                            it.detailList?.forEach {
                                // Entries with a zero amount are never shown.
                                if (it.amount != 0.0) {
                                    var month = sdf.format(Date(it.transDate))
                                    if (targetList.isEmpty()) {
                                        targetList.add(Target(month).apply { targets.add(it) })
                                    } else {
                                        var isExist = false
                                        // A group is created only when no match is found, so month
                                        // names stay unique and at most one group receives the
                                        // entry.
                                        targetList.forEach { target ->
                                            if (month == target.name) {
                                                target.targets.add(it)
                                                isExist = true
                                            }
                                        }
                                        if (!isExist) {
                                            targetList.add(Target(month).apply { targets.add(it) })
                                        }
                                    }
                                }
                            }
                            // The refresh makes the adapter call getCount again, which recomputes
                            // every section and sectionList before rows are bound.
                            finRv.adapter.notifyDataSetChanged()
                        }
                    } else {
                        if (currentPage > 1) {
                            currentPage--
                        }
                        toast(result.msg)
                    }
                }
            }
        })
    }

    // One month group: name is the month string, section is the adapter position of its header row
    // as written by getCount, and targets holds its entries in arrival order.
    class Target(var name: String) {
        var section = 0
        var targets = ArrayList<RequesterFinList.DetailList>()
    }
}
