/*
 * Lists the user's saved addresses in a RecyclerView backed by adsList, which each successful
 * reply from getAddressList replaces. Adding starts AddAddressActivity with request 101. Tapping a
 * row starts EditAddressActivity with request 102, passing that row's address as the "ads" extra.
 * Any RESULT_OK return reloads the list. Deleting asks first, then sends the address id, and
 * reloads the list when the server reports success.
 */
package cn.dormevan.markdriver.mine.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterAddressList
import cn.dormevan.markdriver.service.RequesterDelAddress

import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_address.*
import kotlinx.android.synthetic.main.item_order_address.view.*

/**
 * 常用地址: the saved addresses; add, edit (tap) and delete.
 */
class AddressActivity : BaseActivity() {

    private val adsList = ArrayList<RequesterAddressList.List>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        setTitleText("常用地址")
        adsRv.layoutManager = LinearLayoutManager(this)
        adsRv.adapter = CommenAdapter(adsList,
                createView = { parent, _ -> inflateView(parent, R.layout.item_order_address) },
                binder = { holder, pos ->
                    val ads = list[pos]
                    holder.containerView.apply {
                        // The first character of the contact name serves as the icon text. An
                        // empty name gives an empty string, and a null name falls back to "".
                        fromIconTv.text = ads.linkName?.take(1) ?: ""
                        fromNameTv.text = ads.linkName
                        fromPhoneTv.text = ads.linkPhone
                        // Same rule as the address dialog: a province equal to its city is shown once.
                        fromAddressTv.text = (if (ads.province == ads.city) "" else ads.province ?: "") +
                                ads.city + ads.district + ads.street + ads.address + (ads.houseNumber ?: "")
                        // Each bound row's listener captures that row's address, so the delete
                        // request carries the id of the row that was tapped.
                        deleteIv.setOnClickListener { delAddress(ads) }
                        setOnClickListener {
                            val edit = Intent(this@AddressActivity, EditAddressActivity::class.java).putExtra("ads", ads)
                            // Qualified: a View has a startActivityForResult of its own.
                            this@AddressActivity.startActivityForResult(edit, 102)
                        }
                    }
                })
        addBt.setOnClickListener {
            // Request code 101 marks the add screen and 102 the edit screen, but onActivityResult
            // does not tell them apart.
            startActivityForResult(Intent(this, AddAddressActivity::class.java), 101)
        }
        getAddressList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so an add or an edit that returns RESULT_OK reloads the
        // list. A cancelled screen changes nothing.
        if (resultCode == Activity.RESULT_OK) getAddressList()
    }

    private fun getAddressList() {
        val requester = RequesterAddressList()
        requester.token = RespModule.loginUser.token
        requester.userId = RespModule.loginUser.userID
        requester.async(this, IRequester { result ->
            if (result == null) {
                toast(getString(R.string.service_failed))
            } else if (result is RequesterAddressList.Response) {
                if (result.success) {
                    adsList.clear()
                    // A reply with null data leaves the list empty after the clear.
                    result.data?.let { adsList.addAll(it) }
                    // The adapter is set in onCreate before any load, so it exists by the time a
                    // reply arrives.
                    adsRv.adapter.notifyDataSetChanged()
                } else {
                    toast(result.msg)
                }
            }
        })
    }

    private fun delAddress(ads: RequesterAddressList.List) {
        // The request is built only inside the listener passed to showRemindDialog, so nothing is
        // sent until that listener runs.
        showRemindDialog("提示", "确定删除该地址吗?", null, BaseDialog.CustomListener {
            val requester = RequesterDelAddress()
            // The address is identified by its id alone. The token and user id go along with it,
            // as they do for the list request.
            requester.id = ads.id
            requester.token = RespModule.loginUser.token
            requester.userId = RespModule.loginUser.userID
            requester.async(this, IRequester { result ->
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequesterDelAddress.Response) {
                    if (result.success) {
                        toast("删除成功")
                        // The whole list is fetched again rather than the row being dropped
                        // locally, so the screen shows what the server now holds.
                        getAddressList()
                    } else {
                        toast(result.msg)
                    }
                }
            })
        })
    }
}
