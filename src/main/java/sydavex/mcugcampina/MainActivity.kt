/*
 * Hosts a WebView that loads a bundled HTML list page and gives it a JavaScript bridge named
 * JSIAndroid. Through the bridge the page pulls its data and asks for native actions. Extras from
 * the launching intent set idsoff and descsoff: idsoff goes to MainActivityClass for the list
 * queries, and both are sent back to the page. Bridge calls arrive off the UI thread, so every
 * WebView update and dialog is posted with runOnUiThread.
 */
package sydavex.mcugcampina

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.webkit.JavascriptInterface

import org.json.JSONObject

import kotlinx.android.synthetic.main.activity_main.*

import sydavex.mcugcampina.clutama.MainActivityClass

@SuppressLint("Registered")
public class MainActivity : AppCompatActivity(){
    /**
     * Created in onCreate before the page loads, so bridge methods that dereference it with !! run
     * after it is set.
     */
    var myact:MainActivityClass?=null
    internal var path: String = ""
    var idsoff: String = ""
    var descsoff: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Without extras, idsoff and descsoff stay "".
        val b = intent.extras
        if (b != null) {
            idsoff = b.getString("idsoff") ?: ""
            descsoff   = b.getString("descsoff") ?: ""
        }

        // Must come before loadUrl, because the loaded page can call onGetListCug, which uses
        // myact.
        myact = MainActivityClass(this)

        webview.settings.javaScriptEnabled = true
        // Registered before loadUrl so the page's scripts can find JSIAndroid when they first run.
        webview.addJavascriptInterface(WebAppInterface(), "JSIAndroid")
        webview.loadUrl("file:///android_asset/html/listcug.html")
    }

    @SuppressLint("MissingPermission")
    private fun Context.makePhoneCall(number: String):String {
        val aval = ""
        try {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            fun isSimExists(): Boolean {
                return telephonyManager.simState != TelephonyManager.SIM_STATE_ABSENT
            }
            if(isSimExists()) {
                val intent = Intent(
                    Intent.ACTION_CALL, Uri.parse("tel:+" + number)
                )
                startActivity(intent)
            }
            else {
                return "Tidak ada SIM Card"
            }
        }catch (e:Exception) {
            e.printStackTrace()
            return e.toString()
        }

        return aval
    }
    companion object {
        internal fun jsString(value: String): String {
            return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
        }
    }

    /**
     * The dialog is not cancellable, so only OK dismisses it; msg is the body and ket is the
     * title.
     */
    fun Alert(msg:String,ket:String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(ket)
        alertDialog.setMessage(msg)
        alertDialog.setIcon(R.drawable.logocugcam)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, _ -> dialog.dismiss() }
        alertDialog.show()
    }

    inner class WebAppInterface {
        @JavascriptInterface
        fun onGetListCug() {
            val cData = myact!!.SetListCug(idsoff)
            val itotal = myact!!.SetTotalCug(idsoff)
            // An empty list result makes the page show its empty state through kosong instead of
            // receiving data.
            if(cData != ""){
                runOnUiThread {
                    // Passes the list data, descsoff, the total as a string, idsoff and true, in
                    // that order, each quoted by jsString.
                    webview.loadUrl("javascript:_ListCug.JSISetData (" + jsString(cData) + "," + jsString(descsoff) + "," + jsString(itotal.toString()) + "," + jsString(idsoff) + ",true)")
                    // Sits in the same posted block after JSISetData, so the loading indicator
                    // clears only after the data is handed over.
                    webview.loadUrl("javascript: setLoading(0)")
                }
            }
            else {
                runOnUiThread {
                    webview.loadUrl("javascript:_ListCug.kosong()")
                }
            }
        }

        @JavascriptInterface
        fun onGetDetailCug(iidcug: String) {
            // Empty ids are ignored; any other id opens DetailCug with it in the "idcug" extra.
            if(iidcug != ""){
                runOnUiThread {
                    val intent = Intent(this@MainActivity, DetailCug::class.java)
                    intent.putExtra("idcug", iidcug)
                    startActivity(intent)
                }
            }
        }

        @JavascriptInterface
        fun onGetPanggilNomor(inomor: String) {
            if(inomor != ""){
                val ahasil:String =  makePhoneCall(inomor)
                // A non-empty result means there was no SIM or an exception occurred, and it is
                // shown as an alert.
                if(ahasil != ""){
                   runOnUiThread{
                       Alert(ahasil,"Peringatan !!!")
                   }
                }
            }
        }

        @JavascriptInterface
        fun onGetVibrate() {
            val mVibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            mVibrator.vibrate(100)
        }

        @JavascriptInterface
        fun onBack(){
            onBackPressed()
        }

    }

    /**
     * Back finishes the activity instead of stepping through the WebView history; onBack from the
     * page ends here too.
     */
    override fun onBackPressed() {
        finish()
    }
}
