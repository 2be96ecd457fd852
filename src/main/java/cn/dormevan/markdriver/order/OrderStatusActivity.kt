/*
 * Shows one order's status screen, with a map marking the driver's position and a list of the
 * order's trail entries. onCreate sets up the window, layout, map, list adapter and expand toggle,
 * then starts two async requests keyed by the intent's "order_id". Their callbacks either place a
 * single marker through showMarker or refill trailList and refresh the adapter. trailList is
 * shared by the adapter and the trail callback, and aMap is assigned in onCreate before either
 * request starts, so showMarker can reach it when the location arrives.
 */
package cn.dormevan.markdriver.order

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.CommenAdapter
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequesterDriverLocation
import cn.dormevan.markdriver.service.RequesterOrderTrail

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.cyriza.qingdaoproject.base.inflateView
import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_order_status.*
import kotlinx.android.synthetic.main.item_order_status.view.*

/*
订单状态Activty
 */
class OrderStatusActivity : BaseActivity() {


    // Whether the card is expanded; the see-more click handler flips it and resizes the card to
    // match.
    private var isOpen = false
    private var aMap: AMap? = null
    // The adapter holds this same list instance, so it is changed only in place (clear plus
    // addAll) and never reassigned; otherwise the adapter would keep showing the old entries.
    private val trailList: ArrayList<RequesterOrderTrail.Data> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // On Lollipop and above, content is laid out under a transparent status bar. On KitKat,
        // the translucent-status flag is used instead. Below KitKat, the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = window
                val decorView = window.decorView
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val window = window
                val attributes = window.attributes
                attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_status)
        hideToolBar()
        // Asks only for permissions that findDeniedPermissions reports; when that list is empty,
        // no request is made.
        checkPermissions(needPermissions)
        onBackIv.setOnClickListener {
            onBackPressed()
        }
        // The map view must receive onCreate before its map is read below. The other lifecycle
        // overrides forward the matching calls in the same way.
        mapView.onCreate(savedInstanceState)
        // The "order_status" extra must be a numeric string that is a valid index into
        // RespModule.statusList; a non-numeric value fails in toInt().
        statusTv.text = RespModule.statusList[intent.getStringExtra("order_status").toInt()]
        aMap = mapView.map
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CommenAdapter(trailList,
                null,
                null,
                { viewGroup, _ ->
                    this@OrderStatusActivity.inflateView(viewGroup, R.layout.item_order_status)
                },
                { vh, i ->
                    vh?.let {
                        val bean = trailList[i]
                        bean.time?.let {
                            // Assumes a time string of at least 16 characters laid out like
                            // "yyyy-MM-dd HH:mm:ss". Characters 5–9 give "MM-dd" for the date and
                            // 11–15 give "HH:mm" for the time. A null time blanks both fields, so
                            // a recycled row does not keep the previous entry's values.
                            vh.containerView.dateTv.text = it.substring(5, 10)
                            vh.containerView.timeTv.text = it.substring(11, 16)
                        } ?: let {
                            vh.containerView.timeTv.text = ""
                            vh.containerView.dateTv.text = ""
                        }
                        // 已签收显示
                        if (bean.status == "已签收") {
                            // Visibility is set in both branches because rows are recycled and
                            // would otherwise keep an earlier row's state.
                            vh.containerView.signIv.visibility = View.VISIBLE
                        } else {
                            vh.containerView.signIv.visibility = View.GONE
                        }
                        vh.containerView.routeStatusTv.text = bean.status
                        // A status not listed here leaves remindTv with whatever text the recycled
                        // view last held.
                        when (bean.status) {
                            "已发布" -> {
                                vh.containerView.remindTv.text = "您的订单已成功发布,请耐心等待司机接单."
                            }
                            "已接单" -> {
                                vh.containerView.remindTv.text = "您的订单已接单成功,司机将会在合适的时间发车前往装货地."
                            }
                            "已发车" -> {
                                vh.containerView.remindTv.text = "司机已经装货完毕,正在前往下一个目的地的途中."
                            }
                            "已到场" -> {
                                vh.containerView.remindTv.text = "司机已经到达装货地" + bean.address + "."
                            }
                            "已到达" -> {
                                vh.containerView.remindTv.text = "司机已经到达收货地" + bean.address + "."
                            }
                            "已签收" -> {
                                vh.containerView.remindTv.text = "您的货物已经在" + bean.address + "签收."
                            }
                        }
                    }

                })
        seeMoreTv.setOnClickListener {
            if (isOpen) {
                isOpen = false
                seeMoreTv.text = "点击查看更多物流信息"
                // Collapsed height is 220 dp converted to pixels, so at density 2.0 it is 440 px.
                // Expanded height is 70% of the screen height, so a 1920 px screen gives 1344 px.
                cardV.layoutParams.height = (220 * resources.displayMetrics.density).toInt()
            } else {
                isOpen = true
                seeMoreTv.text = "收起"
                cardV.layoutParams.height = (resources.displayMetrics.heightPixels * 0.7).toInt()
            }
        }
        asyncLocation()
        asyncTrail()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    // Sends the login token and order id. A null callback value means the service call failed. An
    // unsuccessful response shows its msg. A successful response with no data shows a "no driver
    // location" toast, and otherwise the driver's position is marked.
    private fun asyncLocation() {
        RequesterDriverLocation().apply {
            token = RespModule.loginUser.token
            order_id = intent.getStringExtra("order_id")
            async(this@OrderStatusActivity, object : IRequester {
                override fun callback(value: Any?) {
                    value?.let {
                        if (it is RequesterDriverLocation.Response) {
                            if (it.success) {
                                it.data?.let {
                                    // LatLng takes latitude first and then longitude, both parsed
                                    // from the response strings.
                                    val lng = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
                                    showMarker(lng, "司机在这儿")
                                } ?: let {
                                    toast(this@OrderStatusActivity, "暂无司机位置信息!")
                                }
                            } else {
                                toast(this@OrderStatusActivity, it.msg)
                            }
                        }
                    } ?: let {
                        toast(this@OrderStatusActivity, this@OrderStatusActivity.getString(R.string.service_failed))
                    }
                }
            })
        }
    }

    // Centres the camera on the point, clears everything previously drawn on the map, and adds one
    // car-icon marker with its info window open. Repeated calls therefore leave exactly one
    // marker.
    private fun showMarker(latLng: LatLng, title: String) {
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        aMap?.clear()
        aMap?.let {
            val options = MarkerOptions().apply {
                position(latLng)
                icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car))
                title(title)
                snippet(this.getSnippet())
            }
            it.addMarker(options)?.apply {
                showInfoWindow()
            }
        }
    }

    // Unlike asyncLocation, this request sends no token. On success with data, trailList is
    // replaced and the adapter redrawn. On success with null data, the response msg is shown.
    private fun asyncTrail() {
        RequesterOrderTrail().apply {
            order_id = intent.getStringExtra("order_id")
            async(this@OrderStatusActivity, object : IRequester {
                override fun callback(value: Any?) {
                    value?.let {
                        if (it is RequesterOrderTrail.Response) {
                            if (it.success) {
                                it.data?.let {
                                    trailList.clear()
                                    trailList.addAll(it)
                                    recyclerView.adapter.notifyDataSetChanged()
                                } ?: run {
                                    // run does not rebind it, so it here still refers to the
                                    // Response and msg comes from it.
                                    toast(this@OrderStatusActivity, it.msg)
                                }
                            }
                        }
                    } ?: let {
                        toast(this@OrderStatusActivity, this@OrderStatusActivity.getString(R.string.service_failed))
                    }
                }
            })
        }
    }

    /**
     * 需要申请的权限
     */
    private var needPermissions = arrayListOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    // Request code passed with the permission request so a result can be matched to it.
    private var PERMISSON_REQUESTCODE = 0

    /**
     * 检查权限
     */
    private fun checkPermissions(permissions: ArrayList<String>) {
        // findDeniedPermissions always returns a list, so only the isNotEmpty check decides
        // whether a request is made.
        var needRequestPermissonList: List<String>? = findDeniedPermissions(permissions)
        if (null != needRequestPermissonList && needRequestPermissonList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toTypedArray(), PERMISSON_REQUESTCODE)
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private fun findDeniedPermissions(permissions: ArrayList<String>): List<String> {
        var needRequestPermissonList: ArrayList<String> = ArrayList<String>()
        for (perm in permissions) {
            // A permission is added when it is not granted, or when the system says a rationale
            // should be shown; in that second case it is added even if it is already granted.
            if (ContextCompat.checkSelfPermission(this,
                            perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            perm)) {
                needRequestPermissonList.add(perm)
            }
        }
        return needRequestPermissonList
    }

}
