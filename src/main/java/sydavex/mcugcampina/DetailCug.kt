/*
 * Shows one number's details in a WebView page. onCreate keeps the idcug extra, or "" when it is
 * missing, and registers the JSIAndroid bridge before loading detailcug.html. The page then calls
 * onGetDetailCug, which gets the data for idcug from myact and hands it, quoted by jsString, to
 * _DetailCug.JSISetData.
 */
package sydavex.mcugcampina

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.JavascriptInterface

import kotlinx.android.synthetic.main.activity_main.*

import sydavex.mcugcampina.MainActivity.Companion.jsString
import sydavex.mcugcampina.clutama.DetailCugClass

class DetailCug : AppCompatActivity() {
    var myact: DetailCugClass? = null
    var idcug: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        idcug = intent.getStringExtra("idcug") ?: ""
        myact = DetailCugClass(this)

        webview.settings.javaScriptEnabled = true
        webview.addJavascriptInterface(WebAppInterface(), "JSIAndroid")
        webview.loadUrl("file:///android_asset/html/detailcug.html")
    }

    inner class WebAppInterface {
        @JavascriptInterface
        fun onGetDetailCug() {
            val cData = myact!!.SetDetCug(idcug)
            // Bridge methods run on a WebView thread, not the UI thread, so the page is updated
            // through runOnUiThread.
            runOnUiThread {
                webview.loadUrl("javascript:_DetailCug.JSISetData(" + jsString(cData) + ")")
            }
        }

        @JavascriptInterface
        fun onBack() {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        finish()
    }
}
