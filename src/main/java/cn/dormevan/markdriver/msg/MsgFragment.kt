package cn.dormevan.markdriver.msg

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.quavobex.alib.network.IRequester
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import cn.dormevan.markdriver.base.BaseFragment
import cn.dormevan.markdriver.base.RespModule
import cn.dormevan.markdriver.home.MsgListActivity
import cn.dormevan.markdriver.service.RequestLatestMsg
import cn.dormevan.markdriver.service.RequestNotReadMsg
import cn.dormevan.markdriver.utils.CollectionUtils
import cn.dormevan.markdriver.utils.StringUtils
import cn.dormevan.markdriver.utils.TimerUtils

import com.cyriza.qingdaoproject.base.toast

class MsgFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_msg, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.titleView).text = "消息"
        initListener()
    }

    private fun initListener() {
        // view!! needs the view to exist, so this must only be called from onViewCreated or later.
        view!!.findViewById<CardView>(R.id.msgCv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, MsgListActivity::class.java).putExtra(BaseActivity.ARG_MSG_TYPE, MsgListActivity.MSG_TYPE_MINE))
                // Hides the personal badge right away. The next refresh shows it again if the
                // server still reports unread messages.
                view!!.findViewById<TextView>(R.id.obligationNumTv).visibility = View.GONE
            }
        })

        view!!.findViewById<CardView>(R.id.sysMsCv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Records the moment the system list was opened. Later unread-count requests send
                // this value as their time.
                RespModule.msgTime = TimerUtils.getCurrentTime()
                startActivity(Intent(activity, MsgListActivity::class.java).putExtra(BaseActivity.ARG_MSG_TYPE, MsgListActivity.MSG_TYPE_SYS))
            }
        })
    }

    /**
     * Refreshing in onStart updates both cards and badges when returning from MsgListActivity.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
    }

    override fun refreshData() {
        requestLatestMsg()
        requestNotReadMsg()
    }

    private fun requestNotReadMsg() {
        val requestNotReadMsg = RequestNotReadMsg()
        requestNotReadMsg.token = RespModule.getLoginUser().token
        requestNotReadMsg.time = RespModule.msgTime

        // The callbacks touch the fragment's views, so an answer that arrives after the view is
        // gone is dropped.
        requestNotReadMsg.async(object : IRequester {
            override fun callback(result: Any?) {
                if (result != null && view != null) {
                    if (result is RequestNotReadMsg.Response) {
                        if (result.success) {
                            // A count of 0 hides the personal badge. Any other value is shown as
                            // text, for example 3 becomes "3".
                            if (result.data.Message != 0) {
                                view!!.findViewById<TextView>(R.id.obligationNumTv)?.let {
                                    it.text = result.data.Message.toString()
                                    it.visibility = View.VISIBLE
                                }
                            } else {
                                view!!.findViewById<TextView>(R.id.obligationNumTv)?.let {
                                    it.visibility = View.GONE
                                }
                            }

                            // Same rule for the system badge, driven by SystemNotice.
                            if (result.data.SystemNotice != 0) {
                                view!!.findViewById<TextView>(R.id.sysNumTv)?.let {
                                    it.text = (result.data.SystemNotice).toString()
                                    it.visibility = View.VISIBLE
                                }
                            } else {
                                view!!.findViewById<TextView>(R.id.sysNumTv)?.let {
                                    it.visibility = View.GONE
                                }
                            }
                        } else {
                            toast(this@MsgFragment, result.msg)
                        }
                    }
                }
            }
        })
    }

    private fun requestLatestMsg() {
        val requestLatestMsg = RequestLatestMsg()
        requestLatestMsg.token = RespModule.getLoginUser().token
        requestLatestMsg.async(object : IRequester {
            override fun callback(result: Any?) {
                if (result != null && view != null) {
                    if (result is RequestLatestMsg.Response) {
                        if (result.success) {
                            // An empty or null list leaves the previously shown messages in place.
                            if (!CollectionUtils.isEmpty(result.data)) {
                                fillData(result.data)
                            }
                        } else {
                            toast(this@MsgFragment, result.msg)
                        }
                    }
                }
            }
        })
    }

    private fun fillData(data: List<RequestLatestMsg.Data>) {
        // messageType "1" fills the personal card and every other type fills the system card. Each
        // item overwrites its card, so the last item of a type wins.
        data.forEach {
            if (it.messageType == "1") {
                view!!.findViewById<TextView>(R.id.msgTitleTv).text = it.content
                view!!.findViewById<TextView>(R.id.msgTimeTv).text = TimerUtils.formatTime(it.createTime, "yyyy-MM-dd HH:mm:ss")
            } else {
                view!!.findViewById<TextView>(R.id.sysContentTv).text = StringUtils.resetMsg(it.title)
                view!!.findViewById<TextView>(R.id.sysTimeTv).text = TimerUtils.formatTime(it.createTime, "yyyy-MM-dd HH:mm:ss")
            }
        }
    }
}
