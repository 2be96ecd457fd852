package cn.dormevan.markdriver.order

import android.view.View

import cn.dormevan.markdriver.view.SocialOrderPriceDialog

import com.cyriza.qingdaoproject.base.toast

class PaySocialOrderPriceClickListener(
        private val dialog: SocialOrderPriceDialog,
        private val listener: PaySocialOrderCheckListener,
        private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The tag holds the entered price. It must be non-empty and above zero, and a non-numeric
        // tag makes toFloat throw.
        if (view.tag.toString().isNotEmpty() && !(view.tag.toString().toFloat() <= 0)) {
            // The entered price overwrites the order's cost in the shared list before the pay
            // call.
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
}
