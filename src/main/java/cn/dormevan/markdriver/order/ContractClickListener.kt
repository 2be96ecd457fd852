/*
 * Opens the contract screen for the activity's current order, passing the contract path as the
 * "contract" extra, or shows a toast when no path exists yet.
 */
package cn.dormevan.markdriver.order

import android.content.Intent
import android.view.View
import com.cyriza.qingdaoproject.base.toast

class ContractClickListener(private val owner: OrderDetailCallback) : View.OnClickListener {
    override fun onClick(view: View?) {
        // This reads the activity's orderObj at click time, so later reloads are seen; a null
        // orderObj, orderInfo or contractPath all take the toast branch.
        if (owner.activity.orderObj?.orderInfo?.contractPath != null) {
            owner.activity.apply {
                startActivity(Intent(owner.activity, OrderContractActivity::class.java).apply {
                    putExtra("contract", owner.activity.orderObj?.orderInfo?.contractPath.toString())
                })
            }
        } else {
            owner.activity.apply {
                toast("合同生成中")
            }
        }
    }
}
