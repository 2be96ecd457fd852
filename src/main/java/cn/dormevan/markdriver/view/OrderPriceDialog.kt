/*
 * Shows a payment confirmation dialog whose price breakdown is a list of PriceItem rows in a
 * RecyclerView. The init block calls the overridden setContentView, which inflates the fixed
 * layout and binds an adapter to dList. initPriceList then appends title and price rows, fills the
 * remaining views and notifies the adapter. Title rows show only a bold name, while price rows
 * show the name, the formatted value and the unit. The adapter keeps a reference to dList, so rows
 * added later appear only after the notify call.
 */
package cn.dormevan.markdriver.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.service.RequesterOrderDetail

import com.cyriza.qingdaoproject.base.formatPrice

import kotlinx.android.synthetic.main.item_supply_price.*

class OrderPriceDialog(context: Context) : BaseDialog(context) {

    // Declared before the init block so the list already exists when init calls setContentView and
    // the adapter captures it; it is never cleared here, so each initPriceList call appends after
    // earlier rows.
    private var dList = ArrayList<PriceItem>()

    init {
        setContentView(R.layout.dialog_payment_order_confirm)
    }

    // One row of the breakdown; when isTitle is true the bind code ignores price.
    class PriceItem {

        var name = ""
        var price = ""
        var isTitle = false
    }

    // The passed layout is ignored; this dialog always uses the payment confirmation layout
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.dialog_payment_order_confirm)
        findViewById<MHRecyclerView>(R.id.payRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CommenAdapter<PriceItem>(dList, null, null, { parent, _ ->
                LayoutInflater.from(context).inflate(R.layout.item_supply_price, parent, false)
            }, { vh, position ->
                val pd = dList[position]
                if (pd.isTitle) {
                    if (vh != null) {
                        vh.sptTv.paint.isFakeBoldText = true
                        vh.sptTv.text = pd.name
                        vh.sptTv.setTextColor(context.resources.getColor(R.color.title_color))
                        vh.sptValueTv.visibility = View.GONE
                        vh.sptUnitTv.visibility = View.GONE
                    }
                } else if (vh != null) {
                    // Recycled views may come from a title row, so price rows reset the bold,
                    // colour and visibility changes that title rows made.
                    vh.sptTv.paint.isFakeBoldText = false
                    vh.sptTv.text = pd.name
                    vh.sptTv.setTextColor(context.resources.getColor(R.color.normal_color))

                    vh.sptValueTv.visibility = View.VISIBLE
                    vh.sptValueTv.text = vh.formatPrice(pd.price)
                    vh.sptUnitTv.visibility = View.VISIBLE
                }
            })
        }

    }

    // Null, empty or zero-valued strings count as empty; other non-null values do not
    private fun Any?.isEmpty(): Boolean {
        // Examples: null gives true, "" gives true, "0.00" gives true and "12.5" gives false; a
        // string that is not a number makes toFloat throw NumberFormatException.
        if (this == null) {
            return true
        }
        if (this is String) {
            return this.length == 0 || this.toFloat() == 0f
        }
        return false
    }

    // Builds the rows and fills the dialog after construction. yf, pf, fw and al are numeric
    // strings whose rows appear only when isEmpty is false, and each value passes through
    // formatPrice.
    fun initPriceList(orderID: String, payType: Int, due: String, isOrderPay: Int, yf: String?, pf: String?, fw: String?, al: String?, list: ArrayList<RequesterOrderDetail.TSupplyCost>?, click: View.OnClickListener) {
        // When isOrderPay is 1, the whole order fee section is left out and only supplementary
        // rows can appear.
        if (isOrderPay != 1) {
            //add priceList
            run {


                dList.add(PriceItem().apply {
                    name = "订单费用"
                    isTitle = true
                })
                // isEmpty returns true for null, so the !! below runs only on a non-null value.
                if (!yf.isEmpty())
                    dList.add(PriceItem().apply {
                        name = "基础运费:"
                        price = formatPrice(yf!!)
                        isTitle = false
                    })

                if (!pf.isEmpty())
                    dList.add(PriceItem().apply {
                        name = "邮寄纸质回单:"
                        price = formatPrice(pf!!)
                        isTitle = false
                    })

                if (!fw.isEmpty())
                    dList.add(PriceItem().apply {
                        name = "到付(服务费):"
                        price = formatPrice(fw!!)
                        isTitle = false
                    })

                if (!al.isEmpty())
                    dList.add(PriceItem().apply {
                        name = "合计:"
                        price = formatPrice(al!!)
                        isTitle = false
                    })
            }
        }


        if (list?.isNotEmpty() == true) {
            dList.add(PriceItem().apply {
                name = "补充收支"
                isTitle = true
            })

            // The prefix increment numbers labels from 1, so three costs produce labels ending in
            // 1, 2 and 3.
            var index = 0
            list?.forEach {
                dList.add(PriceItem().apply {
                    name = "补充收支${++index}:"
                    price = formatPrice(it.cost)
                    isTitle = false
                })
            }
            findViewById<TextView>(R.id.remindTv).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(R.id.remindTv).visibility = View.GONE
        }
        // The note text is set whether the note is shown or hidden.
        findViewById<TextView>(R.id.remindTv).text = "注:补充收支为订单额外产生的费用,该补充收支的费用为${orderID}号订单所产生"
        findViewById<TextView>(R.id.opTv).text = formatPrice(due)
        // 0 selects the balance icon and label, 1 selects Alipay, and any other value selects
        // WeChat.
        when (payType) {
            0 -> {
                findViewById<ImageView>(R.id.pmIv).setImageResource(R.mipmap.ico_zhyue)
                findViewById<TextView>(R.id.pmTv).text = "账户余额"
            }
            1 -> {
                findViewById<ImageView>(R.id.pmIv).setImageResource(R.mipmap.ico_alipay)
                findViewById<TextView>(R.id.pmTv).text = "支付宝"
            }
            else -> {
                findViewById<ImageView>(R.id.pmIv).setImageResource(R.mipmap.ico_wx)
                findViewById<TextView>(R.id.pmTv).text = "微信"
            }
        }

        setTitleText("确认付款")

        findViewById<Button>(R.id.payBt).setOnClickListener(click)
        // Rows were appended after the adapter was built, so it must be told to redraw them.
        findViewById<MHRecyclerView>(R.id.payRv).adapter.notifyDataSetChanged()


    }


}
