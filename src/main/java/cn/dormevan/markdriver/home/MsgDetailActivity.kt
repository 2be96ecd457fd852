package cn.dormevan.markdriver.home

import android.os.Bundle

import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.service.RequesterUserMsg
import cn.dormevan.markdriver.utils.TimerUtils

import kotlinx.android.synthetic.main.activity_msg_detail.*

class MsgDetailActivity : BaseActivity() {
  private var msgBean: RequesterUserMsg.Record? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_msg_detail)
    setTitleText("消息详情")
    msgBean = intent.getSerializableExtra(ARG_MSG_BEAN) as RequesterUserMsg.Record?
    msgTitleTv.text = msgBean?.title ?: "通知"
    msgContentTv.text = msgBean?.content ?: ""
    msgTimeTv.text = TimerUtils.formatTime(msgBean?.createTime!!, "yyyy-MM-dd HH:mm:ss")

  }
}
