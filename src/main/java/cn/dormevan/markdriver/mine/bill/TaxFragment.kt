/*
 * Form for applying for a normal tax invoice on the orders in billIds. It takes the same path as
 * SpecialTaxFragment but has six fields and no bank, contact phone or contact address.
 * onViewCreated passes the fields to filterCHN and wires the submit button and the receiver
 * address field. A submit tap runs isValidate and then requestBill, whose callback dismisses the
 * loading dialog before it handles the result.
 */
package cn.dormevan.markdriver.mine.bill

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.Constants
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestBillApply
import cn.dormevan.markdriver.utils.StringUtils

import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.fragment_added_tax.*

class TaxFragment : BaseTaxFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_added_tax, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isValidate checks the same six fields, so a field added to the layout belongs in both
        // arrays.
        val vs = arrayOf(view.findViewById<EditText>(R.id.headInfoEt),
                view.findViewById<EditText>(R.id.idEt),
                view.findViewById<EditText>(R.id.receiverEt),
                view.findViewById<EditText>(R.id.receiverPhoneEt),
                view.findViewById<EditText>(R.id.receiverAddressEt),
                view.findViewById<EditText>(R.id.detailAddressEt))

        filterCHN(*vs)
        initListener()
    }

    private fun initListener() {
        submitBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(isValidate()) {
                    requestBill()
                }
            }
        })
        receiverAddressEt.setOnClickListener {
            onAddressPicker(receiverAddressEt, detailAddressEt)
        }

    }

    // Only the receiver phone is format-checked, and a failure returns after one toast. Otherwise
    // judgeEmpty over the six fields decides the result.
    private fun isValidate() : Boolean {
        if(!StringUtils.isPhone(receiverPhoneEt.text.toString())){
            toast(this@TaxFragment, getString(R.string.toast_error_phone_num))
            return false
        }
        var vs = arrayOf(headInfoEt,
                idEt,
                receiverEt,
                receiverPhoneEt,
                receiverAddressEt,
                detailAddressEt)

        return judgeEmpty(*vs)
    }

    // No contact address, phone or bank data is sent. receiverAddressEt is validated but not sent,
    // so the delivery address is detailAddressEt together with province, city and district.
    private fun requestBill() {
        (activity as BaseActivity).showLoadingDialog()
        var apply = RequestBillApply()
        apply.token = RespModule.loginUser.token
        apply.orderIds = billIds
        apply.taxInvoiceType = Constants.TAX_TYPE_NORMAL
        apply.title = headInfoEt.text.toString()
        apply.taxpayerNo = idEt.text.toString()
        apply.toProvince = province
        apply.toCity = city
        apply.toDistrict = district
        apply.toName = receiverEt.text.toString()
        apply.toPhone = receiverPhoneEt.text.toString()
        apply.toAddress = detailAddressEt.text.toString()
        apply.toStreet = ""
        apply.toLatitude = ""
        apply.toLongitude = ""


        apply.async(activity as BaseActivity,object : IRequester {
            override fun callback(value: Any?) {
                (activity as BaseActivity).dismissLoadingDialog()
                // A null result counts as a service failure and is toasted only while the fragment
                // still has a context.
                if (value == null) {
                    if (context != null) {
                        toast(this@TaxFragment, context!!.getString(R.string.service_failed))
                    }
                } else if (value is RequestBillApply.Response) {
                    // On success the history screen opens and the host finishes, so Back does not
                    // lead back to this form.
                    if (value.success) {
                        toast(this@TaxFragment, "提交成功!")
                        startActivity(Intent(activity, BillHistoryActivity::class.java))
                        (activity as BaseActivity).finish()
                    } else {
                        toast(this@TaxFragment, value.msg)
                    }
                }
            }
        })
    }

    // Unlike SpecialTaxFragment, this form requests no bill info.
    override fun refreshData() {

    }
}
