/*
 * Helpers shared by the Robolectric tests. startApp grants CALL_PHONE, creates SplashScreen and
 * runs the main looper for 1700 ms so that its delayed start of ListSoff has fired; next then
 * builds the activity that an intent asked for. bridge and page reach into an activity's WebView
 * through shadows, and page only works in test classes that list PageShadow in @Config. stubUrl
 * starts one service process for the whole JVM.
 */
package sydavex.mcugcampina

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** Runs the app as Android would: from SplashScreen, then from the intents each screen starts. */
object AppRun {
    /** The web service stand-in of stubs/, started once for the whole run on a free port. */
    val stubUrl: String by lazy {
        // The test JVM's own java launcher runs the single-file program. Port 0 lets the system
        // choose a free port, and the last argument is the app version that the service reports.
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
                "stubs/CugService.java", "0", "stubs/cug.txt", "1.4").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Blocks until the process prints its first line, then takes the port as that line's last
        // word.
        val line = process.inputStream.bufferedReader().readLine()
        "http://127.0.0.1:" + line.substringAfterLast(' ') + "/service.asmx"
    }

    /** An address on this machine where nothing listens. */
    fun deadUrl(): String = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/service.asmx"

    fun startApp(): ListSoff {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        return next(splash, ListSoff::class.java)
    }

    /** Starts the activity that [from] started, which must be of class [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the intent out of the shadow's queue, so each started activity
        // can be followed only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // setup runs the lifecycle up to resumed, so onCreate has loaded the page and registered
        // the bridge before a test uses it.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The JSIAndroid object that the activity registers for its page. */
    @Suppress("UNCHECKED_CAST")
    fun <T> bridge(activity: Activity): T =
            shadowOf(activity.findViewById<WebView>(R.id.webview)).getJavascriptInterface("JSIAndroid") as T

    /** Every URL the activity loaded into its page, javascript: calls included. */
    fun page(activity: Activity): List<String> =
            Shadow.extract<PageShadow>(activity.findViewById<WebView>(R.id.webview)).urls

    /** The message of the dialog shown last. */
    fun alertMessage(): String =
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Runs the main looper until [done] holds, for work that a background thread posts. */
    fun idleUntil(done: () -> Boolean) {
        // Stops after 20 seconds even when done never holds; the loop itself asserts nothing.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/** ShadowWebView keeps only the last URL; the page gets several calls in a row. */
@Implements(WebView::class)
class PageShadow : ShadowWebView() {
    val urls = mutableListOf<String>()

    @Implementation
    public override fun loadUrl(url: String?) {
        urls.add(url!!)
        super.loadUrl(url)
    }
}
