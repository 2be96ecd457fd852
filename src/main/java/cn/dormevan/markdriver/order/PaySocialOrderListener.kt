/*
 * When a payment option is picked, a SocialOrderPriceDialog is opened and filled from the owner's
 * order. owner.orderObj must already be set, as OrderDetailCallback does on success.
 */
package cn.dormevan.markdriver.order

import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.view.PaymentDialog
import cn.dormevan.markdriver.view.SocialOrderPriceDialog

class PaySocialOrderListener(val owner: SocialOrderDetailActivity):PaymentDialog.OnPaymentCheckListener {
    override fun payChecked(index:Int, payStr: String, icon: Int) {
        val dialog = SocialOrderPriceDialog(owner)
        dialog.show()
        val obj = owner.orderObj!!
        val list = arrayListOf<RequesterOrderDetail.TSupplyCost>()
        if(obj.costInfo.supply_list!=null){
            list.addAll(obj.costInfo.supply_list.filter { it.is_paid == 0 })
        }
        // A null freight is replaced with "0" on the shared order object itself, so later reads
        // see it too.
        if(obj.costInfo.freight == null)
            obj.costInfo.freight = "0"
        dialog.initPriceList(obj.orderInfo.isBid,index,obj.costInfo.freight, PaySocialOrderPriceClickListener(dialog,obj,this,index))
    }
}
