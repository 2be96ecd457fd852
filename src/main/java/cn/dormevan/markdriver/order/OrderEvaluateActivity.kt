/*
 * Shows a screen for rating the driver of an order, with score-specific tags, and posts the
 * rating. onCreate reads the driver id from the intent, wires the tag layout and the overall
 * rating bar, then starts two async requests. One loads per-score tag lists into labelInfo, and
 * the other loads the driver profile for fillDriver. Moving the overall bar sets a caption and,
 * once labelInfo has arrived, swaps in that score's tags. Submit sends the score, the selected
 * tags and the driver id, and on success returns RESULT_OK and finishes.
 */
package cn.dormevan.markdriver.order

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AbsSeekBar

import cn.quavobex.alib.network.IRequester
import cn.quavobex.alib.util.Lg
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.GlideCircleTransform
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestDriverInfo
import cn.dormevan.markdriver.service.RequestLabel
import cn.dormevan.markdriver.service.RequesterOrderJudge
import cn.dormevan.markdriver.view.LaybelLayout

import com.cyriza.qingdaoproject.base.toast
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_order_evaluate_change.*

class OrderEvaluateActivity:BaseActivity(){
    var driverId = ""
    // Stays null until requestLabel succeeds, and the rating listener indexes it by score minus
    // one.
    private var labelInfo :List<RequestLabel.Data>? = null
    // These are the tags shown before any server list replaces them through changeData.
    private var adapter = LaybelLayout.Adapter("服务态度友好",
            "准时送达",
            "温度达标",
            "沟通良好")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_evaluate_change)
        setTitleText("评价")
        // This must be set before requestDriverInfo runs further down, because that request sends
        // it as driver_id.
        driverId = intent.getStringExtra(ARG_DRIVER_ID)

        //在 API 24 上通过反射调整评分条的触摸偏移
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // The field is looked up by name on AbsSeekBar, so a missing field or refused
                // access is only printed and both bars keep their default offset.
                val field = AbsSeekBar::class.java.getDeclaredField("mTouchProgressOffset")
                field.isAccessible = true
                field.set(dLevelRb, 0.6f)
                field.set(totalRb, 0.6f)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }

        labelLl.setAdapter(adapter)
        labelLl.setOnItemClickListener { view, position ->
            view.isSelected = !view.isSelected
            view.setTextColor(Color.parseColor(if (view.isSelected) "#83A5FF" else "#9A9A9A"))
        }
        totalRb.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            when (rating.toInt()) {
                5 -> labelTv.setText("超赞")
                4 -> labelTv.setText("满意")
                3 -> labelTv.setText("一般")
                2 -> labelTv.setText("差")
                1 -> labelTv.setText("非常差")
                0 -> labelTv.setText("")
            }
            if (labelInfo != null && rating.toInt() != 0) {
                ((rating - 1).toInt()).takeIf {
                    it < labelInfo!!.size
                }?.apply {
                    adapter.changeData(labelInfo!!.get(this).tagList)
                    labelLl.notifyChanged()
                }
            }
        }
        requestLabel()
        requestDriverInfo()
        submitBt.setOnClickListener {
            // A score of zero means nothing was chosen, so submission stops here with a prompt.
            if (totalRb.rating.toInt()==0){
                toast("请给司机打分")
                return@setOnClickListener
            }else{
                var judge = RequesterOrderJudge()
                judge.token = RespModule.loginUser.token
                // The order id is read from the intent at submit time under a literal key, not
                // stored earlier.
                judge.order_id = intent.getStringExtra("order_id")
                judge.total_score = totalRb.rating.toInt().toString()
                judge.appraise = labelLl.getSelectStr()
                judge.object_user_id = driverId
                Lg.println("picher", "司机Id：" + driverId +"选中："+judge.appraise)

                showLoadingDialog()
                judge.async(this@OrderEvaluateActivity, object : IRequester {
                    override fun callback(result: Any?) {
                        // The dialog is dismissed before any branch, so it closes on every
                        // callback outcome.
                        dismissLoadingDialog()
                        if (result == null) {
                            toast(getString(R.string.service_failed))
                        } else if (result is RequesterOrderJudge.Response) {
                            if (result.success) {
                                // The caller is told through RESULT_OK that an evaluation was
                                // submitted.
                                setResult(Activity.RESULT_OK)
                                toast("评价成功")
                                finish()
                            } else {
                                toast(result.msg)
                            }
                        }
                    }
                })
            }
        }





    }

    private fun requestDriverInfo() {
        var r = RequestDriverInfo()
        r.token = RespModule.loginUser.token
        r.driver_id = driverId
        r.async(object : IRequester {
            override fun callback(result: Any?) {
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequestDriverInfo.Response) {
                    if (result.success) {
                        fillDriver(result.data)
                    } else {
                        toast(result.msg)
                    }
                }
            }
        })
    }

    private fun fillDriver(driverInfo: RequestDriverInfo.Data?) {
        Glide.with(this).load(driverInfo?.photo_path).placeholder(R.mipmap.ic_mine_head).error(R.mipmap.ic_mine_head).transform(GlideCircleTransform(this)).into(driverIv)
        dNameTv.text = driverInfo?.driver_name
        dOrderTv.text = "已完成订单：${driverInfo?.finish_order_count}"
        // The non-null assertion throws if the data or the flag is null.
        dMarkIv.visibility = if (driverInfo?.is_performanceMember!!) View.VISIBLE else View.GONE
        dLevelRb.rating = (driverInfo!!.average_appraiseInt.toFloat())
    }

    private fun requestLabel() {
        var r = RequestLabel()
        r.token = RespModule.loginUser.token
        r.async(this@OrderEvaluateActivity, object : IRequester {
            override fun callback(result: Any?) {
                if (result == null) {
                    toast(getString(R.string.service_failed))
                } else if (result is RequestLabel.Response) {
                    if (result.success) {
                        // The list is only stored; the tags change on the next rating change, not
                        // for the current rating.
                        labelInfo = result.data
                    } else {
                        toast(result.msg)
                    }
                }
            }
        })
    }




}
