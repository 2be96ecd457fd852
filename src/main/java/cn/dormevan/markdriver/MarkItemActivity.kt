/*
 * Shows a titled screen that loads a URL in a WebView, taking both from the launching intent's
 * "title" and "url" extras.
 */
package cn.dormevan.markdriver

import android.os.Bundle
import android.webkit.WebView

import cn.dormevan.markdriver.base.BaseActivity

class MarkItemActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_item)
        setTitleText(intent.getStringExtra("title"))
        findViewById<WebView>(R.id.wv).loadUrl(intent.getStringExtra("url"))
    }
}
