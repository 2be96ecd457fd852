/*
 * Shows the screen for posting a social order, where the user picks a loading place and a
 * receiving place and then taps a release button. Each place picker stores the chosen address in a
 * field and shows its address text. The release button first checks the logged-in user's
 * authentication status and only asks the server for release permission once authentication has
 * passed. When the server reports no outstanding debt and no overflow of unfinished orders, the
 * two stored addresses are handed to the release screen.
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

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.OrderActivity
import cn.dormevan.markdriver.mine.auth.AuthenticationActivity
import cn.dormevan.markdriver.mine.auth.CAuthActivity
import cn.dormevan.markdriver.mine.auth.PAuthActivity
import cn.dormevan.markdriver.order.ReleaseSocialOrderActivity
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterReleasePermission
import cn.dormevan.markdriver.view.LocationDialog

import com.cyriza.qingdaoproject.base.showRemindDialog
import com.cyriza.qingdaoproject.base.toast

class SocialFragment : Fragment() {

    /**
     * Loading address from the dialog; it stays null until the user picks one and is passed on as
     * it is, even if null.
     */
    private var fromAds: RequesterAddressList.List? = null
    /**
     * Receiving address, kept the same way as fromAds.
     */
    private var toAds: RequesterAddressList.List? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social, null)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tap builds a new LocationDialog whose listener stores the pick and writes its
        // address into this TextView; the title is set after show().
        getView()!!.findViewById<TextView>(R.id.fromTv).setOnClickListener {
            LocationDialog(activity!!).apply {
                setListener(object : LocationDialog.OnLocationCheckListener {
                    override fun adsChecked(ads: RequesterAddressList.List) {
                        fromAds = ads
                        getView()!!.findViewById<TextView>(R.id.fromTv)?.text = ads.address
                    }
                })
                show()
                setTitleText("装货地")
            }


        }
        getView()!!.findViewById<TextView>(R.id.toTv).setOnClickListener {
            LocationDialog(activity!!).apply {
                setListener(object : LocationDialog.OnLocationCheckListener {
                    override fun adsChecked(ads: RequesterAddressList.List) {
                        toAds = ads
                        getView()!!.findViewById<TextView>(R.id.toTv)?.text = ads.address
                    }
                })
                show()
                setTitleText("收货地")
            }
        }

        //发布
        getView()!!.findViewById<Button>(R.id.releaseBt).setOnClickListener {
            // Status is read fresh on each tap: empty or "0" offers to start authentication, "1"
            // means still under review, "2" means it failed, and "3" goes on to the permission
            // check; any other value does nothing.
            when (RespModule.getLoginUser().status) {
                "", "0" -> {
                    showRemindDialog("认证提示", "该功能需要先完成身份认证,是否前往认证?", null, object : BaseDialog.CustomListener {
                        override fun click() {
                            startActivity(Intent(activity, AuthenticationActivity::class.java))
                        }
                    })
                }
                "1" -> {
                    showRemindDialog("认证提示", "抱歉!您的身份尚在认证中,请耐心等候身份认证完成!", null, null)
                }
                "2" -> {
                    showRemindDialog("认证提示", "抱歉!您的身份认证失败,暂不能使用该功能!是否前往重新认证?", null, object : BaseDialog.CustomListener {
                        override fun click() {
                            // The flag picks the re-authentication screen: "1" opens PAuthActivity
                            // and any other value opens CAuthActivity.
                            if (RespModule.getLoginUser().flag == "1") {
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
     * Sends the user's token to ask the server whether releasing is allowed; the host activity
     * must be a BaseActivity or the cast throws.
     */
    private fun checkPermission() {
        val requester = RequesterReleasePermission()
        requester.token = RespModule.getLoginUser().token
        requester.async(activity as BaseActivity, object : IRequester {
            override fun callback(result: Any?) {
                // A null result is treated as a failed request; a response with success false gets
                // no feedback.
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequesterReleasePermission.Response) {
                    if (result.success) {
                        // Debt is checked before the unfinished-order limit, so when both are 1
                        // the user is sent to OrderActivity with the extra "flag" set to 1.
                        if (result.data.order_debt == 1) {
                            toast("您有尚未结清账款的订单,请先结清账款!")
                            val intent = Intent(activity, OrderActivity::class.java)
                            intent.putExtra("flag", 1)
                            startActivity(intent)
                        } else if (result.data.order_num_over == 1) {
                            toast("您未完成的到付单已经超过10单,暂不能下单")
                        } else {
                            // Reached only when neither order_debt nor order_num_over is 1; both
                            // addresses travel under the keys "fromAds" and "toAds".
                            val intent = Intent(activity, ReleaseSocialOrderActivity::class.java)
                            intent.putExtra("fromAds", fromAds)
                            intent.putExtra("toAds", toAds)
                            startActivity(intent)
                        }

                    }
                }
            }
        })
    }

}
