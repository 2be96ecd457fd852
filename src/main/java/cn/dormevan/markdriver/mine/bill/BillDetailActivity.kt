/*
 * Shows one tax invoice and the orders billed on it. initData takes the bill-history entry from
 * the intent and requests invoice info using the login token, the user id, and the entry's type
 * and id. A successful response fills the order list that the order row opens. Its first entry
 * goes to fillData, which fills the header and sets billBean. The logistics button reads billBean,
 * so before a successful response it only toasts that there is no express info.
 */
package cn.dormevan.markdriver.mine.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.Lg
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.order.OrderListActivity
import cn.dormevan.markdriver.order.OrderPostActivity
import cn.dormevan.markdriver.service.RequestBillHistory
import cn.dormevan.markdriver.service.RequestBillInfo
import cn.dormevan.markdriver.utils.IntentUtils
import cn.dormevan.markdriver.utils.StringUtils
import cn.dormevan.markdriver.utils.TimerUtils
import com.cyriza.qingdaoproject.base.toast

class BillDetailActivity : BaseActivity() {
    /**
     * Set only by fillData and stays null until a successful response arrives.
     */
    private var billBean: RequestBillInfo.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_detail)
        setTitleText(R.string.title_bill_detail)
        // The right title button dials the service number held in the string resources.
        setRightBtText("客服电话", object : View.OnClickListener {
            override fun onClick(v: View?) {
                IntentUtils.openCallPan(this@BillDetailActivity, resources?.getString(R.string.setvice_phone_num))
            }
        })

        initListener()
        initData()
    }

    /**
     * Holds every entry of the last successful response and is passed whole to OrderListActivity.
     * It is empty before the response, so the order row then opens an empty list.
     */
    private var list = ArrayList<RequestBillInfo.Data>()
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.orderLineRl).setOnClickListener {
            startActivity(Intent(this, OrderListActivity::class.java).putExtra(ARG_ORDER_LIST, list))
        }
        findViewById<TextView>(R.id.logisticsTv).setOnClickListener {
            val bean = billBean
            // OrderPostActivity is opened with "post_no" only when the bill carries an express
            // number.
            if (!StringUtils.isEmpty(bean?.postReceiptExpressNumber)) {
                val intent = Intent(this, OrderPostActivity::class.java)
                intent.putExtra("post_no", bean?.postReceiptExpressNumber)
                startActivity(intent)
            } else {
                toast(this, "暂无快递信息")
            }
        }
    }

    private fun initData() {
        // The extra must be a RequestBillHistory.Data; any other value makes this cast throw.
        val billBean = intent.getSerializableExtra(ARG_BILL_ORDER_BEAN) as RequestBillHistory.Data

        Lg.println("picher", "发票id：" + billBean.id)

        val request = RequestBillInfo()
        request.token = RespModule.loginUser.token
        request.userId = RespModule.loginUser.userID
        request.taxInvoiceType = billBean.taxInvoiceType
        // The id is sent as text.
        request.id = billBean.id.toString()

        request.async(this, object : IRequester {
            override fun callback(response: Any?) {
                // A null result only toasts and the screen stays open. An unsuccessful response,
                // or one with no entries, also closes the screen.
                if (response == null) {
                    toast(this@BillDetailActivity, getString(R.string.service_failed))
                } else if (response is RequestBillInfo.Response) {
                    if (response.success && !response.data.isNullOrEmpty()) {
                        // The bill and its orders come from the same response; the first entry fills the header
                        list.clear()
                        list.addAll(response.data)
                        fillData(response.data.get(0))
                        val orderNumTv = findViewById<TextView>(R.id.orderNumTv)
                        // For example, three entries show as "3个订单".
                        orderNumTv.text = "${response.data.size}个订单"
                    } else {
                        toast(this@BillDetailActivity, getString(R.string.service_failed))
                        finish()
                    }
                }
            }
        })
    }

    private fun fillData(data: RequestBillInfo.Data) {
        billBean = data
        // Exactly "0" counts as not yet issued and shows the apply time. Any other value,
        // including null, shows as issued with the make time.
        if ("0" == data.taxState) {
            findViewById<TextView>(R.id.stateTv)?.text = "待开票"
            findViewById<TextView>(R.id.ticketTimeTv)?.text = TimerUtils.formatTime(data.applyTime, "yyyy/MM/dd HH:mm")
        } else {
            findViewById<TextView>(R.id.stateTv)?.text = "已开票"
            findViewById<TextView>(R.id.ticketTimeTv)?.text = TimerUtils.formatTime(data.makeTime, "yyyy/MM/dd HH:mm")
        }
        setTextOrGone(findViewById(R.id.nameTv), data.title)
        setTextOrGone(findViewById(R.id.idTv), data.taxpayerNo)
        setTextOrGone(findViewById(R.id.regAddressTv), data.address)
        setTextOrGone(findViewById(R.id.regTelTv), data.phone)
        setTextOrGone(findViewById(R.id.bankTv), data.bankname)
        setTextOrGone(findViewById(R.id.bankNumTv), data.bankaccountno)
        setTextOrGone(findViewById(R.id.costTv), data.amount.toString())
        val applyTime = TimerUtils.formatTime(data.applyTime, "yyyy/MM/dd HH:mm")
        setTextOrGone(findViewById(R.id.applyTimeTv), applyTime)
    }

    /**
     * An empty value hides the TextView's parent, so the whole row goes, label included. Nothing
     * makes a hidden row visible again.
     */
    private fun setTextOrGone(tv:TextView?, str:String) {
        if (!StringUtils.isEmpty(str)) {
            tv?.text = str
        } else {
            (tv?.parent as ViewGroup).visibility = View.GONE
        }
    }
}
