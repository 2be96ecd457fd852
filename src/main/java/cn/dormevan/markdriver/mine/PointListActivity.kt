/*
 * Shows the logged-in user's point records in a list grouped under month headers, next to a point
 * total passed in through the launching intent. onCreate sets the layout, then initComp wires a
 * RecyclerView adapter to mDatas and initData starts the network request. The request callback
 * refills mDatas with the output of doSortByMonth and tells the adapter to redraw. Because every
 * adapter lambda reads mDatas directly, the list is changed in place and never reassigned. The
 * empty view is shown on a null response, a failed response or an empty record list.
 */
package cn.dormevan.markdriver.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestPoint
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.TimerUtils

import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast

import java.util.Collections

import kotlinx.android.synthetic.main.activity_point_list.*
import kotlinx.android.synthetic.main.item_point_header.view.*
import kotlinx.android.synthetic.main.item_point_list.view.*

class PointListActivity : BaseActivity() {

    // Header rows and record rows stored together in display order; shared by the adapter lambdas
    // and the request callback.
    private var mDatas = ArrayList<PointListItemModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTranspBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_list)
        hideToolBar()
        left.setOnClickListener { onBackPressed() }
        initComp()
        initData()
    }

    private fun initComp() {
        pointRv.layoutManager = LinearLayoutManager(this)
        // Header rows get view type 1 and record rows type 2; the inflater maps 1 to the header
        // layout and any other type to the record layout, so both lambdas must agree on these
        // numbers.
        pointRv.adapter = CommenAdapter(mDatas,
                { position -> if (mDatas[position].section == 0) 1 else 2 },
                { mDatas.size },
                { parent, viewType ->
                    when (viewType) {
                        1 -> inflateView(this@PointListActivity, parent, R.layout.item_point_header)
                        else -> inflateView(this@PointListActivity, parent, R.layout.item_point_list)
                    }
                },
                { holder, pos ->
                    val data = mDatas[pos]
                    if (data.section == 0) {
                        holder?.containerView?.timeTv?.text = data.label
                    } else {
                        holder?.containerView?.contentTv?.text = data.model?.remarks
                        holder?.containerView?.pointTv?.text = "+ ${data.model?.point}"
                        // A row without a model formats 0L instead of failing.
                        holder?.containerView?.pointTimeTv?.text = TimerUtils.formatTime(data.model?.pointDate ?: 0L, "yyyy-MM-dd HH:mm")
                        holder?.containerView?.setOnClickListener {  }
                    }
                })
    }

    private fun initData() {
        // Defaults to 0 when the extra is absent; the fetched records never update this total.
        pointNumTv?.text = intent.getIntExtra(BaseFragment.ARG_POINT_NUM , 0).toString()
        requestPointList()
    }

    private fun requestPointList() {
        val req = RequestPoint().apply {
            token = RespModule.loginUser.token
        }
        req.async(this, object : IRequester {
            override fun callback(responseArgument: Any?) {
                // A null argument is handled as a service failure: a toast plus the empty view.
                if (responseArgument == null) {
                    toast(this@PointListActivity,getString(R.string.service_failed ))
                    emptyLl?.visibility = View.VISIBLE
                    return
                }

                // Arguments of any other type leave the screen unchanged.
                if (responseArgument is RequestPoint.Response) {
                    if (responseArgument.success) {
                        if (!CollectionUtils.isEmpty(responseArgument.data)) {
                            // Cleared and refilled rather than replaced, so the adapter keeps
                            // reading the same list object.
                            mDatas.clear()
                            mDatas.addAll(doSortByMonth(responseArgument.data))
                            pointRv?.adapter?.notifyDataSetChanged()
                            emptyLl?.visibility = View.GONE
                        } else {
                            emptyLl?.visibility = View.VISIBLE
                        }
                    } else {
                        toast(this@PointListActivity,responseArgument.msg)
                        emptyLl?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun calcAllPoint(data: List<RequestPoint.Data>) {
        pointNumTv.text = data[0].afterPoint.toString()
    }

    // Sorts newest first and inserts a month header before each month's records
    private fun doSortByMonth(data: List<RequestPoint.Data>): ArrayList<PointListItemModel> {
        // Sorts the passed list itself, largest pointDate first.
        Collections.sort(data, { a, b -> b.pointDate.compareTo(a.pointDate) })
        val result = ArrayList<PointListItemModel>()
        var lastLabel = ""
        for(d in data) {
            val tmp = TimerUtils.getMonthStr(d.pointDate)
            // A header is added whenever the month string changes from the previous record, so
            // months with strings A, A, B produce header A, record, record, header B, record.
            if (lastLabel != tmp) {
                result.add(PointListItemModel().apply {
                    section = 0
                    label = tmp
                })
                lastLabel = tmp
            }

            result.add(PointListItemModel().apply {
                section = 1
                model = d
            })
        }
        return result
    }

    // section 0 is a month header, otherwise a point record
    class PointListItemModel {
        /**
         * Read by the adapter to choose both the view type and which fields to bind.
         */
        var section: Int = 0
        var label: String? = ""
        var model: RequestPoint.Data? = null
    }
}
