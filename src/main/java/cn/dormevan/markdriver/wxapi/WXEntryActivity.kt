/*
 * Subclasses the share library's WeChatHandleActivity with an empty body, so every WeChat callback
 * that reaches this activity is handled by that parent.
 */
package cn.dormevan.markdriver.wxapi

import cn.jiguang.share.wechat.WeChatHandleActivity

class WXEntryActivity : WeChatHandleActivity()
