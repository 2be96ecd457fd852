package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.view.SocialOrderPriceDialog

import com.cyriza.qingdaoproject.base.toast

class PaySocialOrderPriceClickListener(private val dialog:SocialOrderPriceDialog,private val obj:RequesterOrderDetail.Data,private val owner:PaySocialOrderListener,private val index:Int):View.OnClickListener {
    override fun onClick(v:View) {
        // The view's tag carries the entered price and must be a numeric string, or toFloat
        // throws. Empty, zero and negative values are rejected.
        if(v.tag.toString().isEmpty()||v.tag.toString().toFloat()<=0f){
            owner.owner.toast("请输入价格")
        }else{
            // The accepted price overwrites freight before paying. Index 0, 1 and 2 call yuEPay,
            // aliPay and wxPay; any other index only closes the dialog.
            obj.costInfo.freight = v.tag.toString()
            dialog.dismiss()
            when (index) {
                0 -> owner.owner.yuEPay()
                1 -> owner.owner.aliPay()
                2 -> owner.owner.wxPay()
            }
        }
    }
}
