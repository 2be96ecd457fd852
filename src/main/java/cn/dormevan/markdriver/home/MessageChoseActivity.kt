package cn.dormevan.markdriver.home

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.service.RequestLatestMsg
import cn.dormevan.markdriver.service.RequestNotReadMsg
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.TimerUtils

import com.cyriza.qingdaoproject.base.toast

import kotlinx.android.synthetic.main.activity_message_chose.*

class MessageChoseActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_message_chose)
    setTitleText("消息")
    initListener()
  }

  override fun onStart() {
    super.onStart()
    requestMsg()
    requestNotReadMsgNum()
  }

  private fun requestNotReadMsgNum() {
    RequestNotReadMsg().apply {
      this.token = RespModule.loginUser.token
      this.time = RespModule.msgTime
    }.async(this@MessageChoseActivity, IRequester {
      if (it is RequestNotReadMsg.Response) {
        with(it) {
          if (success) {
            if (data.Message != 0) {
              obligationNumTv?.text = data.Message.toString()
              obligationNumTv?.visibility = View.VISIBLE
            } else {
              obligationNumTv?.visibility = View.GONE
            }
            if (data.SystemNotice != 0) {
              sysNumTv?.text = data.SystemNotice.toString()
              sysNumTv?.visibility = View.VISIBLE
            } else {
              sysNumTv?.visibility = View.GONE
            }
          } else
            toast(msg)
        }
      }
    })
  }

  private fun initListener() {
    msgCv.setOnClickListener {
      startActivity(Intent(this, MsgListActivity::class.java).putExtra(ARG_MSG_TYPE, MsgListActivity.MSG_TYPE_MINE))
      obligationNumTv.visibility = View.GONE
    }

    sysMsCv.setOnClickListener {
      RespModule.msgTime = TimerUtils.getCurrentTime()
      startActivity(Intent(this, MsgListActivity::class.java).putExtra(ARG_MSG_TYPE, MsgListActivity.MSG_TYPE_SYS))
    }
  }

  private fun requestMsg() {
    RequestLatestMsg().apply {
      token = RespModule.loginUser.token
    }.async(IRequester {
      if (it is RequestLatestMsg.Response) {
        it.apply {
          if (success) {
            if (!CollectionUtils.isEmpty(data)) {
              fillData(data)
            }
          } else {
            toast(msg)
          }
        }
      }
    })
  }

  private fun fillData(data: List<RequestLatestMsg.Data>) {
    data.forEach {
      if ("1" == it.messageType) {
        msgTitleTv.text = it.content
        msgTimeTv.text = TimerUtils.formatTime(it.createTime, "yyyy-MM-dd HH:mm:ss")
      } else {
        sysContentTv.text = it.title
        sysTimeTv.text = TimerUtils.formatTime(it.createTime, "yyyy-MM-dd HH:mm:ss")
      }
    }
  }
}
