package cn.dormevan.markdriver.base

import cn.dormevan.markdriver.Constants

class User {
  var userID: String by Preference(Constants.SP_KEY_USER_ID, "")
  var accountID: String by Preference(Constants.SP_KEY_ACCOUNT_ID, "")
  var userName: String by Preference(Constants.SP_KEY_USER_NAME, "")
  var icon: String by Preference(Constants.SP_KEY_USER_ICON, "")
  var iDCard: String by Preference(Constants.SP_KEY_USER_IDCARD, "")
  var token: String by Preference(Constants.SP_KEY_USER_TOKEN, "")
  var phone: String by Preference(Constants.SP_KEY_USER_PHONE, "")
  var hasPayPwd by Preference(Constants.SP_KEY_USER_PAY_PWD, false)
  var hasUpdateSign by Preference(Constants.SP_KEY_USER_SIGN, false)//是否有上传签名
  var status by Preference(Constants.SP_KEY_USER_STATUS, "0")
  var flag by Preference(Constants.SP_KEY_USER_FLAG, "0")//0-默认
}
