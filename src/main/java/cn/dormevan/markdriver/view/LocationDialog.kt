/*
 * Shows a centered dialog listing the logged-in user's saved addresses and reports the one tapped
 * through OnLocationCheckListener. onCreate sets the layout and window attributes, starts the
 * address request, then binds a RecyclerView to adsList. The request callback refills adsList and
 * refreshes the adapter, so rows appear only once the response arrives. Tapping a row dismisses
 * the dialog and hands that address to the listener; the add button opens AddressActivity instead.
 */
package cn.dormevan.markdriver.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.mine.location.AddressActivity
import cn.dormevan.markdriver.service.RequesterAddressList
import kotlinx.android.synthetic.main.dialog_location.*
import kotlinx.android.synthetic.main.item_order_address.*

class LocationDialog constructor(
        context: Context) : Dialog(context, R.style.MyDialog) {

    interface OnLocationCheckListener {
        fun adsChecked(ads: RequesterAddressList.List)
    }

    // Optional; when null, a tapped row still dismisses the dialog but nothing receives the
    // address.
    private var listener: OnLocationCheckListener? = null

    fun setListener(listener: OnLocationCheckListener?) { this.listener = listener }

    // Filled only by the getAddressList callback, and shared with the adapter so that callback can
    // refresh the rows.
    private var adsList: ArrayList<RequesterAddressList.List> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_location)
        initAttribute()
        // The request is asynchronous, so starting it before the adapter is attached is fine: rows
        // are drawn once the callback notifies the adapter.
        getAddressList()

        listRV.layoutManager = LinearLayoutManager(listRV.context)
        listRV.adapter = CommenAdapter(adsList,
                createView = { parent, _ ->
                    LayoutInflater.from(listRV.context)
                            .inflate(R.layout.item_order_address, parent, false)
                },
                binder = { holder, pos ->
                    val ads = list[pos]
                    holder?.deleteIv?.visibility = View.VISIBLE
                    holder?.deleteIv?.setImageResource(R.mipmap.ico_right)
                    holder?.apply {
                        // Takes the first character of the contact name for the round icon, and
                        // shows an empty string when the name is null or empty.
                        fromIconTv.text = ads.linkName?.let { if (it.isEmpty()) "" else it.subSequence(0, 1) } ?: ""
                        fromNameTv.text = ads.linkName
                        fromPhoneTv.text = ads.linkPhone

                        // Leaves out the province when it equals the city, so the same name is not
                        // printed twice; a null house number becomes an empty string.
                        if (ads.province == ads.city) {
                            fromAddressTv.text = "" + ads.city + ads.district + ads.street + ads.address + (ads.houseNumber
                                    ?: "")
                        } else
                            fromAddressTv.text = ads.province + "" + ads.city + ads.district + ads.street + ads.address + (ads.houseNumber
                                    ?: "")
                    }

                    holder?.containerView?.setOnClickListener {
                        // Dismisses before calling the listener, so the listener runs with the
                        // dialog already closing.
                        dismiss()
                        listener?.adsChecked(ads)
                    }
                })

        closeBt.setOnClickListener { dismiss() }
        addBt.setOnClickListener {
            context.startActivity(Intent(context, AddressActivity::class.java))
            // The dialog is dismissed rather than refreshed, so a newly added address shows only
            // when the dialog is opened again.
            dismiss()
        }
    }

    fun setTitleText(str: String) {
        // Relies on the layout set in onCreate, so call it only after the dialog has been shown.
        title.text = str
    }

    /**
     * 设置dialog属性
     */
    private fun initAttribute() {
        setCanceledOnTouchOutside(false)
        val window = window
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        val attributes = window.attributes
        // Width is 85% of the screen width, truncated, so 1080 px gives 918 px.
        attributes.width = (window.context.resources.displayMetrics.widthPixels.toDouble() * 0.85).toInt()
    }

    private fun getAddressList() {
        val requester = RequesterAddressList()
        requester.token = RespModule.loginUser.token
        requester.userId = RespModule.loginUser.userID
        requester.async(object : IRequester {
            override fun callback(result: Any?) {
                // A null result is treated as a network or service failure.
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.service_failed), Toast.LENGTH_SHORT).show()
                    return
                }

                // A result of any other type is ignored with no message.
                if (result !is RequesterAddressList.Response) return
                if (result.success) {
                    result.data?.let {
                        // The list is updated in place, so the adapter keeps the same list object
                        // it was given.
                        adsList.clear()
                        adsList.addAll(it)
                    }
                    listRV.adapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
