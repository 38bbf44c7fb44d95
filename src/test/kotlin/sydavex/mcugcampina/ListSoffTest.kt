/*
 * Drives ListSoff through its JSIAndroid bridge as its page would, switching config.UrlDefault
 * between the service at AppRun.stubUrl and a port where nothing listens. Results are read back
 * from the javascript: URLs the page was given, from toasts and dialogs, and from config's
 * adapters. config.UrlDefault is global, so a test sets it before the calls that use the service.
 */
package sydavex.mcugcampina

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.support.v7.app.AlertDialog
import java.io.File
import org.json.JSONArray
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import sydavex.mcugcampina.AppRun.alertMessage
import sydavex.mcugcampina.AppRun.bridge
import sydavex.mcugcampina.AppRun.idleUntil
import sydavex.mcugcampina.AppRun.next
import sydavex.mcugcampina.AppRun.page
import sydavex.mcugcampina.AppRun.startApp
import sydavex.mcugcampina.clsumum.config
import sydavex.mcugcampina.webservice.Get_SP_MV

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadow::class])
class ListSoffTest {

    /**
     * Parses the arguments of the last JSISetData call. The first is a JSON array quoted as a
     * string, each nextClean steps over a comma, the second is skipped, and the third must be the
     * string "1.4".
     */
    private fun offices(list: ListSoff): JSONArray {
        // The arguments are read as string literals, as the page's JavaScript reads them.
        val args = JSONTokener(page(list).last { it.contains("_ListSoff.JSISetData") }.substringAfter("("))
        val data = args.nextValue() as String
        args.nextClean(); args.nextValue(); args.nextClean()
        assertEquals("1.4", args.nextValue())
        return JSONArray(data)
    }

    @Test
    fun officesSyncFromTheServiceAndStayWhenItIsDown() {
        config.UrlDefault = AppRun.deadUrl()
        val list = startApp()
        val js = bridge<ListSoff.WebAppInterface>(list)
        // With the service unreachable and no earlier sync, the page only gets _ListSoff.kosong().
        js.onGetListSoff()
        assertEquals("javascript:_ListSoff.kosong()", page(list).last())

        config.UrlDefault = AppRun.stubUrl
        js.onGetListSoff()
        assertEquals("List Data Terupdate", ShadowToast.getTextOfLatestToast())
        val offices = offices(list)
        // Two offices come back, JKT first, while config.cugAdapter holds two numbers for JKT, so
        // the page gets one entry per office, not one per number.
        assertEquals(2, offices.length())
        assertEquals("JKT", offices.getJSONObject(0).getString("idsoff"))
        assertEquals("Kantor Pusat Jakarta", offices.getJSONObject(0).getString("descsoff"))
        assertEquals("SBY", offices.getJSONObject(1).getString("idsoff"))
        assertEquals(2, config.cugAdapter!!.getCountCugBySoff("JKT"))
        assertTrue(config.configAdapter!!.getConfigBy("mastercug")!!.getString(2).isNotEmpty())

        config.UrlDefault = AppRun.deadUrl()
        // A failed sync keeps what is stored: the page gets a second JSISetData with the same two
        // offices instead of kosong.
        js.onGetListSoff()
        assertEquals(2, page(list).count { it.contains("_ListSoff.JSISetData") })
        assertEquals(2, offices(list).length())
        assertEquals(2, config.cugAdapter!!.getCountCugBySoff("JKT"))

        // A row added locally while the service is still down reaches the page as the second
        // entry, and the quote in its id must survive the quoting on the way.
        config.cugAdapter!!.createCug("0614", "MDN'2", "Budi", "Kantor Cabang Medan", "Medan", "Staf")
        js.onGetListSoff()
        assertEquals("MDN'2", offices(list).getJSONObject(1).getString("idsoff"))
    }

    @Test
    fun defaultOfficeOpensAtTheNextStartUntilCleared() {
        bridge<ListSoff.WebAppInterface>(startApp()).onSaveSoff("JKT", "Kantor Pusat Jakarta", "1")
        val again = startApp()
        // The start after saving "1" goes from ListSoff straight to MainActivity for the saved
        // office.
        val main = next(again, MainActivity::class.java)
        assertEquals("JKT", main.idsoff)
        assertEquals("Kantor Pusat Jakarta", main.descsoff)

        bridge<ListSoff.WebAppInterface>(again).onSaveSoff("JKT", "Kantor Pusat Jakarta", "0")
        // Saving "0" clears it, so the next ListSoff starts nothing.
        assertNull(shadowOf(startApp()).nextStartedActivity)
    }

    @Test
    fun officeOpensItsList() {
        val list = startApp()
        bridge<ListSoff.WebAppInterface>(list).onGetDetailSoff("SBY", "Kantor Cabang Surabaya")
        val main = next(list, MainActivity::class.java)
        assertEquals("SBY", main.idsoff)
        assertEquals("Kantor Cabang Surabaya", main.descsoff)
    }

    @Test
    fun updateCheckComparesTheServiceVersion() {
        val list = startApp()
        val js = bridge<ListSoff.WebAppInterface>(list)
        // Waits for an AlertDialog other than the one shown before the call, since the answer is
        // posted from a background thread.
        fun check(): String {
            val shown = ShadowDialog.getLatestDialog()
            js.onUpdateVersi()
            idleUntil { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== shown } }
            return alertMessage()
        }

        config.UrlDefault = AppRun.stubUrl
        assertEquals("Tidak ada versi terbaru untuk aplikasi ini", check())
        config.UrlDefault = AppRun.deadUrl()
        assertTrue(check().contains("ConnectException"))

        // The service has 1.4, the installed app another version: the new one is downloaded.
        config.UrlDefault = AppRun.stubUrl
        // As on a device, Downloads lies in the external storage that FileProvider's path names.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toPath().parent)
        shadowOf(list.packageManager).getInternalMutablePackageInfo(list.packageName).versionName = "1.3"
        js.onUpdateVersi()
        val manager = shadowOf(list.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The download request is made off the main thread, hence the wait for the request count.
        idleUntil { manager.requestCount == 1 }
        assertEquals(list.urlupdate, shadowOf(manager.getRequest(0)).uri.toString())
        assertEquals("https", shadowOf(manager.getRequest(0)).uri.scheme)

        // The test sends the completion broadcast itself. On it, the activity writes the
        // download's address, file name and package into safeupdate/config.txt, starts the install
        // and finishes.
        list.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idleUntil { list.isFinishing }
        assertEquals("https://apk.example/webapk/apk/mcugcampina.apk;mcugcampina.apk;sydavex.mcugcampina",
                File(Environment.getExternalStorageDirectory(), "safeupdate/config.txt").readText())
        val install = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK goes to the installer as a FileProvider content URI in Downloads, with read
        // permission granted.
        assertEquals("content://sydavex.mcugcampina.provider/download/msafeupdate.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun serviceFaultIsTheErrorMessage() {
        // An unknown procedure makes the service answer with a SOAP fault, whose faultstring
        // becomes iErrMsg while iHasil stays null.
        config.UrlDefault = AppRun.stubUrl
        val call = Get_SP_MV()
        call.get_sp("MSAFE", "1", "CUGCAMPINA", "", "[dbo].[NONE]", "OTH", "")
        assertEquals("Unknown procedure [dbo].[NONE]", call.iErrMsg)
        assertNull(call.iHasil)
    }
}
