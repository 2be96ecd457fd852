/*
 * Lists bill orders handed in through the intent extra ARG_ORDER_LIST. onCreate calls initComp
 * first, which attaches an adapter over orderList. It then calls initData, which fills that same
 * list and notifies the adapter. That order matters because initData needs the adapter to already
 * be set.
 */
package cn.dormevan.markdriver.order

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestBillInfo

import com.cyriza.qingdaoproject.base.formatPrice
import com.cyriza.qingdaoproject.base.inflateView

import kotlinx.android.synthetic.main.activity_order_list.*
import kotlinx.android.synthetic.main.item_bill_order_list.view.*

class OrderListActivity : BaseActivity() {

    // The adapter keeps this same list reference, so clearing and refilling it updates the rows
    // once the adapter is notified.
    private var orderList = ArrayList<RequestBillInfo.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        setTitleText(R.string.title_bill_detail)

        initComp()
        initData()
    }

    @SuppressLint("SetTextI18n")
    private fun initComp() {

        orderRv.layoutManager = LinearLayoutManager(this)
        orderRv.adapter = CommenAdapter(orderList,
                createView = { parent, viewType ->
                    this@OrderListActivity.inflateView(parent, R.layout.item_bill_order_list)
                },
                binder = { holder, position ->
                    val data = orderList[position]
                    holder?.containerView?.orderFromTv?.text = data.startAddressCity + data.startAddressDistrict
                    holder?.containerView?.orderToTv?.text = data.toCity + data.toDistrict
                    val str = RespModule.hwList.firstOrNull {
                        // The first hwList entry whose dataCode equals the order's goodsCategory
                        // supplies the category name.
                        it.dataCode == data.goodsCategory
                    }?.dataName
                    if (data.transportOrderState == "1") {
                        holder?.containerView?.orderDescTv?.text = str + " | " + data.goodsWeight + "吨" + data.goodsVolumn + "方"
                    }else{
                        holder?.containerView?.orderDescTv?.text = str + " | " + data.goodsWeight + "吨" + data.goodsVolumn + "方"
                    }

                    holder?.containerView?.orderNumTv?.text = "订单号:" + data.orderNo
                    holder?.containerView?.orderPriceTv?.text = "¥ " + holder?.formatPrice(data.cost.toString() ?: "0")
                    if (data.payMode == "1") holder?.containerView?.payLabelTv?.text = "先付"
                    else holder?.containerView?.payLabelTv?.text = "到付"
                    holder?.containerView?.statusLabelTv?.text = RespModule.statusList[data.transportOrderState.toInt()]
                    holder?.containerView?.statusLabelTv?.setBackgroundResource(R.drawable.bg_order_status_blue)

                    holder?.containerView?.setOnClickListener {

                    }
                })
    }

    private fun initData() {
        orderList.clear()
        // The extra must be an ArrayList of RequestBillInfo.Data. If it is absent, the cast
        // throws.
        orderList.addAll(intent.getSerializableExtra(ARG_ORDER_LIST) as ArrayList<RequestBillInfo.Data>)
        orderRv.adapter.notifyDataSetChanged()
    }

}
