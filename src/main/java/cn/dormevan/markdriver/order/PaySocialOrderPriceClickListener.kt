/*
 * Confirms a price typed into a SocialOrderPriceDialog, which arrives as the clicked view's tag,
 * and starts payment. The first constructor serves the order list: the price becomes that order's
 * cost and the fragment pays by position. The second serves a detail screen: the price goes to
 * obj.costInfo.freight and owner.owner pays.
 */
package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.service.RequesterOrderDetail
import cn.dormevan.markdriver.view.SocialOrderPriceDialog

import com.cyriza.qingdaoproject.base.toast

class PaySocialOrderPriceClickListener : View.OnClickListener {
    private val dialog: SocialOrderPriceDialog
    private val index: Int
    private lateinit var listener: PaySocialOrderCheckListener
    // Set for the detail screen (see onClickDetail).
    private lateinit var obj: RequesterOrderDetail.Data
    private lateinit var owner: PaySocialOrderListener

    constructor(dialog: SocialOrderPriceDialog, listener: PaySocialOrderCheckListener, index: Int) {
        this.dialog = dialog
        this.listener = listener
        this.index = index
    }

    constructor(dialog:SocialOrderPriceDialog, obj:RequesterOrderDetail.Data, owner:PaySocialOrderListener, index:Int) {
        this.dialog = dialog
        this.obj = obj
        this.owner = owner
        this.index = index
    }

    override fun onClick(view: View) {
        // Only the detail constructor sets owner, so its initialisation tells which constructor
        // built this listener.
        if (::owner.isInitialized) return onClickDetail(view)
        // Accepts a non-empty tag that parses above zero, e.g. "12.5"; "0" or "-3" falls through
        // to the price toast.
        if (view.tag.toString().isNotEmpty() && !(view.tag.toString().toFloat() <= 0)) {
            // Stored on the shared order so the payment call reads this price as cost.
            listener.fragment.orderList[listener.position].cost = view.tag.toString()
            dialog.dismiss()
            when (index) {
                0 -> listener.fragment.yuEPay(listener.position)
                1 -> listener.fragment.aliPay(listener.position)
                2 -> listener.fragment.wxPay(listener.position)
            }
        } else
            listener.fragment.toast("请输入价格")
    }

    /**
     * Same check as the list path, but the price is written to freight and payment goes through
     * owner.owner.
     */
    private fun onClickDetail(v:View) {
        if(v.tag.toString().isEmpty()||v.tag.toString().toFloat()<=0f){
            owner.owner.toast("请输入价格")
        }else{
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
