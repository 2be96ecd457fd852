/*
 * Form for applying for a special tax invoice on the orders in billIds. onViewCreated passes the
 * ten EditText fields to filterCHN and wires the save button and the receiver address field. A
 * save tap runs isValidate and then requestBill, which copies the fields, the login token and the
 * province, city and district values (none declared here) into a RequestBillApply and sends it
 * through the hosting BaseActivity. The loading dialog shown before the send is dismissed first
 * thing in the callback.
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
import cn.dormevan.markdriver.service.RequestBillInfo
import cn.dormevan.markdriver.utils.StringUtils

import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.fragment_added_special_tax.*

class SpecialTaxFragment : BaseTaxFragment() {

    // Requests bill info with the login token; a null result toasts the service failure string and
    // an unsuccessful response toasts its message.
    override fun refreshData() {
        val request = RequestBillInfo()
        request.token = RespModule.loginUser.token
        request.async(activity as BaseActivity, object : IRequester {
            override fun callback(value: Any?) {
                if (value == null) {
                    toast(this@SpecialTaxFragment, getString(R.string.service_failed))
                } else if (value is RequestBillInfo.Response) {
                    if (!value.success) {
                        toast(this@SpecialTaxFragment, value.msg)
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, layout_* attributes on the layout's root are not applied.
        return inflater.inflate(R.layout.fragment_added_special_tax, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These are the same views the synthetic properties below refer to, gathered by id so
        // filterCHN can take them as varargs before the listeners are set.
        val vs = arrayOf(view.findViewById<EditText>(R.id.headInfoEt),
                        view.findViewById<EditText>(R.id.idEt),
                        view.findViewById<EditText>(R.id.addressEt),
                        view.findViewById<EditText>(R.id.phoneEt),
                        view.findViewById<EditText>(R.id.bankOpenEt),
                        view.findViewById<EditText>(R.id.bankEt),
                        view.findViewById<EditText>(R.id.receiverEt),
                        view.findViewById<EditText>(R.id.receiverPhoneEt),
                        view.findViewById<EditText>(R.id.receiverAddressEt),
                        view.findViewById<EditText>(R.id.detailAddressEt))

        filterCHN(*vs)
        initListener()
    }

    private fun initListener() {
        saveBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(isValidate()) {
                    requestBill()
                }
            }
        })
        // Opens onAddressPicker for the two address fields; requestBill reads province, city and
        // district as they stand when save is tapped.
        receiverAddressEt.setOnClickListener {
            onAddressPicker(receiverAddressEt, detailAddressEt)
        }

    }

    // The host must be a BaseActivity, as it is cast for the dialog, the request and finish. Names
    // do not match one-to-one: bankOpenEt goes to bankname, bankEt to bankaccountno, headInfoEt to
    // title, idEt to taxpayerNo and detailAddressEt to toAddress, while receiverAddressEt is
    // validated but not sent.
    private fun requestBill() {
        (activity as BaseActivity).showLoadingDialog()
        var apply = RequestBillApply()
        apply.token = RespModule.loginUser.token
        apply.address = addressEt.text.toString()
        apply.bankaccountno = bankEt.text.toString()
        apply.bankname = bankOpenEt.text.toString()
        apply.orderIds = billIds
        apply.phone = phoneEt.text.toString()
        apply.taxInvoiceType = Constants.TAX_TYPE_SPECAIL
        apply.taxpayerNo = idEt.text.toString()
        apply.title = headInfoEt.text.toString()
        apply.toAddress = detailAddressEt.text.toString()
        apply.toCity = city
        apply.toDistrict = district
        apply.toName = receiverEt.text.toString()
        apply.toPhone = receiverPhoneEt.text.toString()
        apply.toProvince = province
        // Street and coordinates are sent empty, as the form collects none of them.
        apply.toStreet = ""
        apply.toLatitude = ""
        apply.toLongitude = ""

        apply.async(activity as BaseActivity, object : IRequester {
            override fun callback(value: Any?) {
                (activity as BaseActivity).dismissLoadingDialog()
                if (value == null) {
                    // The activity cancels the request when it is destroyed; without a context
                    // the failure toast is skipped.
                    if (context != null) {
                        toast(this@SpecialTaxFragment, context!!.getString(R.string.service_failed))
                    }
                } else if (value is RequestBillApply.Response) {
                    // History is started before the host finishes, so Back from it does not return
                    // to this submitted form.
                    if (value.success) {
                        toast(this@SpecialTaxFragment, "提交成功!")
                        startActivity(Intent(activity, BillHistoryActivity::class.java))
                        (activity as BaseActivity).finish()
                    } else {
                        toast(this@SpecialTaxFragment, value.msg)
                    }
                }
            }
        })
    }

    // Stops at the first failure with a single toast: receiver phone, then contact phone, then
    // judgeEmpty over all ten fields. With both phones invalid, only one phone toast appears and
    // judgeEmpty never runs.
    private fun isValidate() : Boolean {
        if(!StringUtils.isPhone(receiverPhoneEt.text.toString())){
            toast(this@SpecialTaxFragment, getString(R.string.toast_error_phone_num))
            return false
        }
        if(!StringUtils.isPhone(phoneEt.text.toString())){
            toast(this@SpecialTaxFragment, getString(R.string.toast_error_phone_num))
            return false
        }


        var vs = arrayOf(headInfoEt,
                idEt,
                addressEt,
                phoneEt,
                bankOpenEt,
                bankEt,
                receiverEt,
                receiverPhoneEt,
                receiverAddressEt,
                detailAddressEt)

        return judgeEmpty(*vs)
    }
}
