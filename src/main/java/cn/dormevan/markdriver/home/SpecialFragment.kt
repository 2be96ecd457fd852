/*
 * Lets a user pick a loading address and an unloading address, then start a special-order release.
 * The release is gated first by the logged-in user's verification status and then by a server
 * permission check. Each address text view opens a LocationDialog whose callback stores the chosen
 * address in fromAds or toAds and shows it in that text view. The release button reads
 * RespModule.loginUser.status and either shows a reminder dialog, which may lead to an
 * authentication screen, or calls checkPermission. The two stored addresses are handed on as
 * intent extras only after the server approves.
 */
package cn.dormevan.markdriver.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import cn.dormevan.markdriver.mine.auth.CAuthActivity
import cn.dormevan.markdriver.mine.auth.PAuthActivity
import cn.dormevan.markdriver.order.ReleaseSpecialOrderActivity
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterReleasePermission
import cn.dormevan.markdriver.view.LocationDialog

import com.cyriza.qingdaoproject.base.showRemindDialog
import com.cyriza.qingdaoproject.base.toast

class SpecialFragment : Fragment() {
    /**
     * Set only by the origin dialog's callback and read in checkPermission. It stays null until
     * the user picks an address, and is passed on as an extra even if it is still null.
     */
    var fromAds: RequesterAddressList.List? = null
    /**
     * Follows the same lifecycle as fromAds, but is filled by the destination dialog.
     */
    var toAds: RequesterAddressList.List? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView() returns the layout inflated in onCreateView, which has already returned by the
        // time this callback runs.
        getView()!!.findViewById<TextView>(R.id.fromTv).setOnClickListener {
            val dialog = LocationDialog(activity!!)
            dialog.setListener(object : LocationDialog.OnLocationCheckListener {
                // Runs each time the user confirms an address, so a later pick replaces the
                // earlier one.
                override fun adsChecked(ads: RequesterAddressList.List) {
                    fromAds = ads
                    getView()!!.findViewById<TextView>(R.id.fromTv)?.text = ads.address
                }

            })
            dialog.show()
            dialog.setTitleText("装货地")
        }

        getView()!!.findViewById<TextView>(R.id.toTv).setOnClickListener {
            val dialog = LocationDialog(activity!!)
            dialog.setListener(object : LocationDialog.OnLocationCheckListener {
                override fun adsChecked(ads: RequesterAddressList.List) {
                    toAds = ads
                    getView()!!.findViewById<TextView>(R.id.toTv)?.text = ads.address
                }

            })
            dialog.show()
            dialog.setTitleText("收货地")
        }

        // Identity verification status: empty/"0" not submitted, "1" pending, "2" failed, "3" verified
        getView()!!.findViewById<Button>(R.id.releaseBt).setOnClickListener {
            // The when has no else branch, so any status other than the four listed values makes
            // the button do nothing.
            when(RespModule.loginUser.status) {
                "", "0" -> {
                    showRemindDialog(this@SpecialFragment,
                            "认证提示",
                            "该功能需要先完成身份认证,是否前往认证?",
                            null,
                            object : BaseDialog.CustomListener {
                                override fun click() {
                                    startActivity(Intent(activity, AuthenticationActivity::class.java))
                                }
                            })
                }
                "1" -> {
                    showRemindDialog(this@SpecialFragment,
                            "认证提示",
                            "抱歉!您的身份尚在认证中,请耐心等候身份认证完成!",
                            null,
                            null)
                }
                "2" -> {
                    showRemindDialog(this@SpecialFragment,
                            "认证提示",
                            "抱歉!您的身份认证失败,暂不能使用该功能!是否前往重新认证?",
                            null,
                            object : BaseDialog.CustomListener {
                                override fun click() {
                                    // Only a flag equal to "1" opens PAuthActivity; every other
                                    // value, null included, opens CAuthActivity.
                                    if ("1" == RespModule.loginUser.flag) {
                                        startActivity(Intent(activity, PAuthActivity::class.java))
                                    } else {
                                        startActivity(Intent(activity, CAuthActivity::class.java))
                                    }
                                }
                            })
                }
                "3" -> {
                    checkPermission()
                }
            }
        }
    }

    /**
     * Sends the user's token in a RequesterReleasePermission request and handles the reply
     * asynchronously. The host activity must be a BaseActivity, or the cast throws.
     */
    fun checkPermission() {
        val requester = RequesterReleasePermission()
        requester.token = RespModule.loginUser.token
        requester.async(activity as BaseActivity) { result ->
            if (result == null) {
                toast(this@SpecialFragment, getString(R.string.service_failed))
            } else if (result is RequesterReleasePermission.Response) {
                // An unsuccessful response, or a result of any other type, ends the flow with no
                // message.
                if (result.success) {
                    // Outstanding debt is checked before the open-order limit. A user with both
                    // flags set to 1 is sent to the order list rather than shown the limit
                    // message.
                    if (result.data.order_debt == 1) {
                        toast(this@SpecialFragment, "您有尚未结清账款的订单,请先结清账款!")
                        val intent = Intent(activity, OrderActivity::class.java)
                        intent.putExtra("flag", 1)
                        startActivity(intent)
                    } else if (result.data.order_num_over == 1) {
                        toast(this@SpecialFragment, "您未完成的到付单已经超过10单,暂不能下单")
                    } else {
                        // Both addresses are passed on as extras whether or not the user picked
                        // them.
                        val intent = Intent(activity, ReleaseSpecialOrderActivity::class.java)
                        intent.putExtra("fromAds", fromAds)
                        intent.putExtra("toAds", toAds)
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
