// Stand-in for JShare's WeChatHandleActivity (not served), the base of the app's wxapi.WXEntryActivity
// that WeChat opens after a share. With no share service there is no result to hand on: it closes.
package cn.jiguang.share.wechat;

import android.app.Activity;
import android.os.Bundle;

public class WeChatHandleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
