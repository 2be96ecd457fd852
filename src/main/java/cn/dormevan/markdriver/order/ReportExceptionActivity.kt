/*
 * Shows a three-column grid of fixed exception labels followed by one extra bottom cell that spans
 * the full row. The list goes to CommenAdapter along with lambdas for view type, item count,
 * inflation and binding. The extra cell sits at index exceptionList.size, and the span lookup,
 * view type and binder all test that same index, so they must change together.
 */
package cn.dormevan.markdriver.order

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter

import com.cyriza.qingdaoproject.base.inflateView

class ReportExceptionActivity : BaseActivity() {

    private var exceptionList: ArrayList<String> = arrayListOf("货损货差", "服务态度", "车辆故障", "在途拥堵", "其他")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_exception)
        setTitleText("申报异常")
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@ReportExceptionActivity, 3).apply {
                // The trailing bottom cell spans the full row
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // With five labels, positions 0–4 take one column each and fill two rows.
                        // Position 5 asks for all 3 spans and so starts its own row.
                        return if (position == exceptionList.size) 3 else 1
                    }
                }
            }
            // The count is one more than the list size to make room for the bottom cell. View type
            // 0 inflates a label cell and type 1 inflates the bottom layout.
            adapter = CommenAdapter(exceptionList,
                    getViewType = { position ->
                        if (position == exceptionList.size) 1 else 0
                    },
                    getCount = { exceptionList.size + 1 },
                    createView = { parent, viewType ->
                        when (viewType) {
                            0 -> this@ReportExceptionActivity.inflateView(parent, R.layout.item_exception_cell)
                            else -> this@ReportExceptionActivity.inflateView(parent, R.layout.item_exception_bottom)
                        }
                    },
                    binder = { holder, position ->
                        if (position < exceptionList.size) {
                            // Positions below the list size are label cells, so the bottom cell is
                            // the only position that reaches the else branch.
                            holder?.containerView?.findViewById<TextView>(R.id.contentTv)?.text = list[position]
                        } else {
                            // The bottom cell only hides its voiceTv view; nothing else in it is
                            // bound here.
                            holder?.containerView?.findViewById<TextView>(R.id.voiceTv)?.visibility = View.GONE
                        }
                    }
            )
        }
    }
}
