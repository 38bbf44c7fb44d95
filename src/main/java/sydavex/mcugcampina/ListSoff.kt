/*
 * Shows a list page from the bundled listsoff.html in a WebView and connects it to native code
 * through the JavaScript interface JSIAndroid. onCreate opens the three database adapters held in
 * config and builds ListSoffClass. If ReadSoff already returns an id-description pair, onCreate
 * opens MainActivity at once. The page calls WebAppInterface to load the list, save a choice, open
 * details, vibrate, go back or check for a newer version. The version check runs on a worker
 * thread, and a differing server version leads to either a DownloadManager APK download with an
 * installer launch or a hand-off to a separate updater app.
 */
package sydavex.mcugcampina

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Vibrator
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.webkit.JavascriptInterface
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import sydavex.mcugcampina.MainActivity.Companion.jsString
import sydavex.mcugcampina.adapter.ConfigAdapter
import sydavex.mcugcampina.adapter.CugAdapter
import sydavex.mcugcampina.adapter.SetupAdapter
import sydavex.mcugcampina.clsumum.config
import sydavex.mcugcampina.clsumum.cuser
import sydavex.mcugcampina.clutama.ListSoffClass

class ListSoff : AppCompatActivity() {


    /**
     * Set in onCreate before the page loads, so the bridge methods' !! rely on onCreate having
     * run.
     */
    var myact:ListSoffClass? = null

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        config.cugAdapter = CugAdapter(this)
        config.configAdapter = ConfigAdapter(this)
        config.setupAdapter= SetupAdapter(this)

        // All three adapters are opened before ListSoffClass is built and used, and they stay
        // reachable to the rest of the program through config.
        config.cugAdapter!!.open()
        config.configAdapter!!.open()
        config.setupAdapter!!.open()

        myact = ListSoffClass(this)
        val adata = myact!!.ReadSoff()
        // ReadSoff's result is split on '-': for "12-Gudang" the extras are idsoff "12" and
        // descsoff "Gudang". An empty string skips the jump. This activity is not finished here,
        // so it stays on the back stack under MainActivity.
        if (adata != "") {
            val intent = Intent(this@ListSoff, MainActivity::class.java)
            intent.putExtra("idsoff", adata.split("-")[0])
            intent.putExtra("descsoff", adata.split("-")[1])
            startActivity(intent)
        }

        // JavaScript and the JSIAndroid bridge are set up before loadUrl, so the page's script
        // finds the bridge when it runs.
        webview.settings.javaScriptEnabled = true
        webview.addJavascriptInterface(WebAppInterface(),"JSIAndroid")
        webview.loadUrl("file:///android_asset/html/listsoff.html")

    }

    fun update() {
        // The dialog is shown on the UI thread and cannot be cancelled. The network work then runs
        // on a separate thread, and every branch of that thread dismisses the dialog.
        val progressDialog = ProgressDialog(this)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Update...")
        progressDialog.show()
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        Thread(Runnable {
            try {
                config.myuser = cuser()
                Looper.prepare()

                // When hasil is false, errMsg is shown instead. config.version is read just after
                // this call.
                val aval = config.myuser!!.GetServerDbDanVersi()
                if (aval.hasil!!) {
                    val vcname = this@ListSoff.packageManager.getPackageInfo(this@ListSoff.packageName, 0).versionName
                    progressDialog.dismiss()
                    // An update starts only when config.version is non-empty and not equal to the
                    // installed versionName. Any difference counts: server "1.3" against installed
                    // "1.4" also triggers it.
                    if (config.version != "" && config.version != vcname) {
                        updatemsafe()
                    } else {
                        // Dialogs must be built on the UI thread, so each Alert from this worker
                        // goes through runOnUiThread.
                        runOnUiThread { Alert("Tidak ada versi terbaru untuk aplikasi ini", "INFORMASI !!") }
                    }

                } else {
                    progressDialog.dismiss()
                    runOnUiThread { Alert(aval.errMsg, "PERINGATAN !!") }
                }

                Looper.myLooper()?.quitSafely()
                Looper.loop()

            } catch (e: Exception) {
                progressDialog.dismiss()
                runOnUiThread { Alert(e.toString(), "PERINGATAN !!") }
            }
        }).start()
    }

    var urlupdate = "https://downloads.example/msafe2015/msafeupdate.apk"
    internal var path = ""
    internal fun updatemsafe() {
        val packageName = "sydavex.updateapp"
        val pm = this.packageManager
        val isInstalled = isPackageInstalled(packageName, pm)
        // Without the updater app, the APK is downloaded to the public Downloads folder and
        // installed when the download completes. Otherwise the updater app is launched and this
        // activity finishes.
        if (!isInstalled) {
            val destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
            val fileName = "msafeupdate.apk"
            val destination1 = destination + fileName
            val uri = Uri.parse("file://" + destination1)

            val file = File(destination1)
            // Removing an old copy first means the path the receiver installs from refers to the
            // new download.
            if (file.exists()) {
                file.delete()
            }

            val request = DownloadManager.Request(Uri.parse(urlupdate))
            request.setDescription("CUG-Ultra")
            request.setTitle("msafeupdate")
            request.setDestinationUri(uri)
            val manager = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = manager.enqueue(request)
            // When the download completes, the receiver writes dataupdate to config.txt and opens
            // the APK with ACTION_VIEW. It then unregisters itself so it acts once, and finishes
            // the activity.
            val onComplete1 = object : BroadcastReceiver() {
                override fun onReceive(ctxt: Context, intent: Intent) {
                    writeToFile(dataupdate)
                    val install = Intent(Intent.ACTION_VIEW)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val contentUri = FileProvider.getUriForFile(ctxt,
                                "sydavex.mcugcampina.provider",
                                File(destination1))
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        install.data = contentUri
                        startActivity(install)
                        unregisterReceiver(this)
                        finish()

                    } else {
                        install.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // Before N the plain file URI is used, with the MIME type that
                        // DownloadManager reports for this downloadId.
                        install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId))
                        startActivity(install)
                        unregisterReceiver(this)
                        finish()
                    }
                }
            }
            registerReceiver(onComplete1, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        } else {
            panggilprogramupdate()
            finish()
        }
    }

    /**
     * Three ';'-separated fields, passed unchanged both to the updater app as EXTRA_TEXT and into
     * config.txt.
     */
    internal val dataupdate = "https://apk.example/webapk/apk/mcugcampina.apk;mcugcampina.apk;sydavex.mcugcampina"
    internal fun panggilprogramupdate() {
        val ipaket = "sydavex.updateapp"

        // getLaunchIntentForPackage returns null when the package has no launcher entry. In that
        // case nothing is sent, but updatemsafe still finishes this activity afterwards.
        val launchIntent = packageManager.getLaunchIntentForPackage(ipaket)
        if (launchIntent != null) {
            launchIntent.action = Intent.ACTION_SEND
            launchIntent.putExtra(Intent.EXTRA_TEXT, dataupdate)
            launchIntent.type = "text/plain"
            startActivity(launchIntent)
            finish()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package. Any normal return means
     * the package is installed.
     */
    private fun isPackageInstalled(packagename: String, packageManager: PackageManager): Boolean {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    private fun writeToFile(data: String) {
        try {
            val sdCard = Environment.getExternalStorageDirectory()
            val dir = File(sdCard.absolutePath + "/safeupdate")
            dir.mkdirs()
            val file = File(dir, "config.txt")
            // false means overwrite, so config.txt always holds only the latest data. use closes
            // the stream even if write throws. An IOException is only logged, so installation
            // still goes ahead.
            val fos = FileOutputStream(file, false)

            fos.use {
                it.write(data.toByteArray())
            }
        } catch (e: IOException) {
            Log.e("Exception", "File write failed: " + e.toString())
        }
    }

    internal fun Alert(msg: String?, ket: String?) {
        // The dialog is not cancelable, so only OK closes it. Callers on other threads must wrap
        // it in runOnUiThread.
        val alertDialog = AlertDialog.Builder(this@ListSoff)
        alertDialog.setTitle(ket)
        alertDialog.setMessage(msg)
        alertDialog.setIcon(R.drawable.logocugcam)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * These methods are called from the WebView's own bridge thread, not the UI thread, so
     * anything touching views or dialogs is posted with runOnUiThread.
     */
    inner class WebAppInterface {
        @JavascriptInterface
        override fun toString(): String {
            return "1.4"
        }

        @JavascriptInterface
        fun onUpdateVersi() {
            runOnUiThread { update() }
        }

        @JavascriptInterface
        fun onSaveSoff(aidsoff: String, adescsoff: String, iid: String) {
            // Called directly on the bridge thread with the page's three values.
            myact!!.SaveSoff(aidsoff, adescsoff, iid)

        }


        @JavascriptInterface
        fun onGetListSoff() {

            // GetListSoff runs before SetListSoff is read. An empty cData makes the page show its
            // empty state via kosong().
            myact!!.GetListSoff()
            val adata = myact!!.ReadSoff()
            val cData = myact!!.SetListSoff()

            if (cData != "") {
                runOnUiThread {

                    // jsString quotes each value for the script. The id sent is the part of
                    // ReadSoff before '-'; when ReadSoff is "", split gives [""], so an empty id
                    // is passed. setLoading(0) follows the data.
                    webview.loadUrl("javascript: _ListSoff.JSISetData (" + jsString(cData) + ","+ jsString(adata.split("-")[0]) + "," + jsString(config.version.toString()) + ",true)")
                    webview.loadUrl("javascript: setLoading(0)")

                }
            } else {
                runOnUiThread {
                    webview.loadUrl("javascript:_ListSoff.kosong()")

                }
            }
        }

        @JavascriptInterface
        fun onGetDetailSoff(iidsoff: String, idescsoff: String) {

            // An empty id is ignored, so nothing opens.
            if (iidsoff != "") {
                runOnUiThread {
                    val intent = Intent(this@ListSoff, MainActivity::class.java)
                    intent.putExtra("idsoff", iidsoff)
                    intent.putExtra("descsoff", idescsoff)

                    startActivity(intent)
                }
            }
        }

        @JavascriptInterface
        fun onGetVibrate() {
            var haptic = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 100 milliseconds.
            haptic.vibrate(100)
        }

        @JavascriptInterface
        fun onBack() {
            // The page's back action ends up in the same finish call as the hardware back button.
            onBackPressed()
        }
    }


}
