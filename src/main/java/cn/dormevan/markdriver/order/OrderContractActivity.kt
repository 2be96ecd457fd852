/*
 * Shows an order's contract PDF, whose URL arrives in the "contract" intent extra. After setting
 * the layout and title, onCreate calls getInputStream. That method downloads the file on a
 * background thread with 10-second connect and read timeouts. On HTTP 200 it hands the
 * connection's stream to the PDFView on the UI thread, which renders it with vertical swiping from
 * page 0. An IOException prints its trace and shows the service_failed toast.
 */
package cn.dormevan.markdriver.order

import android.os.Bundle
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseActivity
import com.cyriza.qingdaoproject.base.toast
import com.github.barteksc.pdfviewer.PDFView
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class OrderContractActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_contract)
        setTitleText("订单合同")
        // The activity must be started with a "contract" extra, since a missing one fails this
        // non-null assignment.
        val url: String = intent.getStringExtra("contract")
        getInputStream(url)
    }

    private fun getInputStream(url: String){
        // Android forbids network calls on the main thread, so the request runs on a new thread
        // and only view work goes back through runOnUiThread.
        Thread(Runnable {
            try {
                val url_con = URL(url)
                var connection = url_con.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.connect()
                // Only a 200 response loads the viewer.
                if (connection.responseCode == 200) {
                    runOnUiThread {
                        findViewById<PDFView>(R.id.pdfView).fromStream(connection.inputStream)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                            .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                            .spacing(0) // in dp
                            .load()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Else the screen stays blank with no word of the failure.
                runOnUiThread { toast(getString(R.string.service_failed)) }
            }
        }).start()
    }
}
