/*
 * Shows the courier tracking entries for the number passed in the intent extra "post_no". onCreate
 * binds a RecyclerView adapter to the shared list, then asyncPost requests the entries and refills
 * that same list in place. The adapter must be attached before the request starts, because the
 * callback refreshes it through postRv.adapter.
 */
package cn.dormevan.markdriver.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.service.RequesterOrderPost

import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_order_post.*
import kotlinx.android.synthetic.main.item_order_status.view.*

class OrderPostActivity:BaseActivity(){

    //快递列表
    private var list:ArrayList<RequesterOrderPost.List> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_post)

        setTitleText("查看回单")

        postRv.layoutManager = LinearLayoutManager(this)
        // The adapter reads the same list instance that asyncPost refills, so the list is mutated
        // in place and never reassigned.
        postRv.adapter = CommenAdapter<RequesterOrderPost.List>(list,
            null,null,
            {parent,_->
                this@OrderPostActivity.inflateView(parent, R.layout.item_order_status)
            },
            {holder,position ->
                if (holder != null){
                    val bean = this.list[position]
                    if (bean != null){
                        // Takes characters 5–9 as the date and 11–15 as the time, so bean.time
                        // must be at least 16 characters long.
                        holder.containerView.dateTv.text = bean.time.substring(5,10)
                        holder.containerView.timeTv.text = bean.time.substring(11,16)
                    }else{
                        // Clears both texts so a recycled row keeps no stale time.
                        holder.containerView.timeTv.text = ""
                        holder.containerView.dateTv.text = ""
                    }

                    /**
                     * 默认隐藏所有
                     */
                    holder.containerView.signIv.visibility = View.GONE
                    // Both views are reset on every bind because rows are recycled and would
                    // otherwise keep the last row's visibility.
                    holder.containerView.routeStatusTv.visibility = View.GONE
                    /**
                     * 签收
                     */
                    if (bean.context.contains("签收")){
                        // The sign icon appears only when the route text contains "签收".
                        holder.containerView.signIv.visibility = View.VISIBLE
                    }



                    holder.containerView.remindTv.text = bean.context
                }
            }
        )

        asyncPost()
    }

    private fun asyncPost(){
        // The dialog is dismissed first in the callback, whatever the outcome.
        showLoadingDialog()
        RequesterOrderPost().apply {
            this.kdNum = intent.getStringExtra("post_no")
        }.async(this){
            dismissLoadingDialog()
            when(it){
                null -> toast(getString(R.string.service_failed))
                is RequesterOrderPost.Response -> {
                    // An unsuccessful response changes nothing, and the previous entries stay.
                    if (it.success){
                        // Clearing first keeps a repeated request from duplicating entries.
                        list.clear()
                        if (it.data != null){
                            try {
                                if (it.data.data!= null){
                                    list.addAll(it.data.data)
                                    postRv.visibility = View.VISIBLE
                                    postRv.adapter.notifyDataSetChanged()
                                }else{
                                    postRv.visibility = View.GONE
                                    toast(it.data.message ?: "")
                                }
                            } catch (e: Exception) {
                                // Any exception here shows the same message as a missing data
                                // block.
                                toast("快递单号有误,请联系客服")
                            }
                        }else{
                            toast("快递单号有误,请联系客服")
                        }
                    }

                }
            }
        }
    }
}
