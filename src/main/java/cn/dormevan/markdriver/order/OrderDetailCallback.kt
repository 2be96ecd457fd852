package cn.dormevan.markdriver.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.GlideCircleTransform
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterOrderDetail

import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Fills the order detail screen from a RequesterOrderDetail response. A null result is treated as
 * a failed request, and results of any other type are ignored.
 */
class OrderDetailCallback(private val owner:SocialOrderDetailActivity):IRequester {
    override fun callback(o: Any?) {
        if(o == null)
            owner.toast(owner.getString(R.string.service_failed))
        else{
            if(o is RequesterOrderDetail.Response){
                if(o.success){
                    owner.orderObj = o.data
                    // Stores the order on the activity first, because the payment and phone
                    // listeners later read owner.orderObj.
                    owner.findViewById<TextView>(R.id.contractPathTv).text = (o.data.orderInfo.acceptNo ?: "")
                    owner.findViewById<RelativeLayout>(R.id.electronNumRl).setOnClickListener(ElectronNumClickListener(this))
                    owner.findViewById<TextView>(R.id.orderNoTv).text = o.data.orderInfo.orderNo ?: ""
                    // transportOrderState must parse as an Int inside statusList's bounds.
                    // Otherwise toInt or the index lookup throws.
                    owner.findViewById<TextView>(R.id.orderStateTv).text = RespModule.statusList[o.data.orderInfo.transportOrderState.toInt()]
                    // The lists are cleared before refilling so that a repeated callback does not
                    // duplicate stops. Routes whose type is neither "1" nor "2" appear in neither
                    // list.
                    owner.fromAdsList.clear()
                    owner.fromAdsList.addAll(o.data.routesInfo.filter { it.routeType == "1" })
                    owner.findViewById<RecyclerView>(R.id.fromRv).adapter.notifyDataSetChanged()
                    owner.toAdsList.clear()
                    owner.toAdsList.addAll(o.data.routesInfo.filter { it.routeType == "2" })
                    owner.findViewById<RecyclerView>(R.id.toRv).adapter.notifyDataSetChanged()
                    // When no code matches, find returns null and the field is left blank.
                    owner.findViewById<TextView>(R.id.zxlxTv).text = RespModule.zxList.find { it.dataCode == o.data.orderInfo.loadUnloadType }?.dataName
                    owner.findViewById<TextView>(R.id.hwlxTv).text = RespModule.hwList.find { it.dataCode == o.data.orderInfo.goodsCategory }?.dataName
                    owner.findViewById<TextView>(R.id.wqyqTv).text = RespModule.wqList.find { it.dataCode == o.data.orderInfo.temperatureRequirement }?.dataName
                    // Car sizes are matched by id, not dataCode. With no match, cllxTv keeps
                    // whatever text it already had.
                    val carObj = RespModule.cx1List.find { it.id == o.data.orderInfo.freightCarSize }
                    if(carObj != null)
                        owner.findViewById<TextView>(R.id.cllxTv).text = "${carObj.freightCarSize} 可装${carObj.freightCarLoadArea}吨${carObj.freightCarVolume}方"
                    if(o.data.orderBidInfo!=null){
                        // Set only when bid info exists, so otherwise the previous count stays on
                        // screen.
                        owner.findViewById<TextView>(R.id.bidNumTv).text = "${o.data.orderBidInfo.bid_count}人报价"
                    }
                    // Only goodsType "1" shows 泡货. Any other value, including null, shows 重货.
                    owner.findViewById<TextView>(R.id.densityTv).text = if(o.data.orderInfo.goodsType == "1") "泡货" else "重货"
                    owner.findViewById<TextView>(R.id.hwgmTv).text = "${o.data.orderInfo.goodsWeight}吨${o.data.orderInfo.goodsVolumn}方"
                    // Times are formatted in the device's default time zone.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    // arrivalTime holds epoch milliseconds as a string
                    owner.findViewById<TextView>(R.id.dcsjTv).text = if(o.data.orderInfo.arrivalTime != null) sdf.format(Date(o.data.orderInfo.arrivalTime!!.toLong())) else ""
                    val ctx = owner
                    // With bid info, the driver comes from the chosen bid and needs both a name
                    // and a plate. Without it, driverInfo is used and only a plate is required.
                    if(o.data.orderBidInfo!=null){
                        if(o.data.orderBidInfo.chose_driver_name!=null&&o.data.orderBidInfo.freightCarNumber!=null){
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.VISIBLE
                            owner.findViewById<ImageView>(R.id.driverIv).visibility = View.VISIBLE
                            Glide.with(owner).load(o.data.orderBidInfo.head_photo_path).placeholder(R.mipmap.ic_mine_head).error(R.mipmap.ic_mine_head).transform(GlideCircleTransform(ctx)).into(owner.findViewById<ImageView>(R.id.driverIv))
                            owner.findViewById<TextView>(R.id.driverNameTv).text = o.data.orderBidInfo.chose_driver_name ?: ""
                            owner.findViewById<TextView>(R.id.carNumTv).text = o.data.orderBidInfo.freightCarNumber ?: ""
                            owner.findViewById<TextView>(R.id.driverPhoneTv).setOnClickListener(BidDriverPhoneClickListener(this, o))
                        }else{
                            // The else branches hide the frame and label but leave driverIv's
                            // visibility unchanged.
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.GONE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.GONE
                        }
                    }else{
                        if(o.data.driverInfo!=null&&o.data.driverInfo.freightCarNumber!=null){
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.VISIBLE
                            owner.findViewById<ImageView>(R.id.driverIv).visibility = View.VISIBLE
                            Glide.with(owner).load(o.data.driverInfo.photoPath).placeholder(R.mipmap.ic_mine_head).error(R.mipmap.ic_mine_head).transform(GlideCircleTransform(ctx)).into(owner.findViewById<ImageView>(R.id.driverIv))
                            owner.findViewById<TextView>(R.id.driverNameTv).text = o.data.driverInfo.driver_name ?: ""
                            owner.findViewById<TextView>(R.id.carNumTv).text = o.data.driverInfo.freightCarNumber ?: ""
                            owner.findViewById<TextView>(R.id.driverPhoneTv).setOnClickListener(DriverPhoneClickListener(this, o))
                        }else{
                            owner.findViewById<RelativeLayout>(R.id.driverFL).visibility = View.GONE
                            owner.findViewById<TextView>(R.id.driverInfoLabelTv).visibility = View.GONE
                        }
                    }
                    owner.setOption(o.data.orderInfo.transportOrderState.toInt())
                    // Receipt photos are rebuilt from every route, and routes without a
                    // receiptPath are skipped. The section is only ever shown here, never hidden
                    // again.
                    owner.hdList.clear()
                    o.data.routesInfo.forEach {
                        if(it.receiptPath!=null)
                            owner.hdList.add(it.receiptPath)
                    }
                    if(!owner.hdList.isEmpty()){
                        owner.findViewById<LinearLayout>(R.id.hdzpLL).visibility = View.VISIBLE
                        owner.findViewById<RecyclerView>(R.id.hdRv).adapter.notifyDataSetChanged()
                    }
                    // For non-bid orders, the payment row shows the guarantee amount unless the
                    // state is 3.
                    if(o.data.orderInfo.isBid == 0){
                        owner.findViewById<LinearLayout>(R.id.bidLL).visibility = View.GONE
                        if(o.data.order_guarantee_amount.isNotBlank()&&o.data.orderInfo.transportOrderState.toInt()!=3){
                            owner.findViewById<LinearLayout>(R.id.payLL).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.payTv).visibility = View.VISIBLE
                            owner.findViewById<TextView>(R.id.totalPriceTv).text = o.data.order_guarantee_amount
                        }
                    }
                }else{
                    owner.toast(o.msg)
                }
            }
        }
    }
}
