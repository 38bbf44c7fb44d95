/*
 * Each test starts from a synced ListSoff and opens MainActivity for an office through the
 * ListSoff bridge. It then calls MainActivity's or DetailCug's bridge as their pages would,
 * reading results back from the URLs the WebView loaded. It covers listing an office's numbers,
 * opening one number's detail, calling with and without a SIM, vibration and going back.
 */
package sydavex.mcugcampina

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.telephony.TelephonyManager
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sydavex.mcugcampina.AppRun.alertMessage
import sydavex.mcugcampina.AppRun.bridge
import sydavex.mcugcampina.AppRun.next
import sydavex.mcugcampina.AppRun.page
import sydavex.mcugcampina.clsumum.config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadow::class])
class MainActivityTest {
    private lateinit var list: ListSoff

    /** Starts the app and syncs the stand-in's numbers. */
    @Before
    fun sync() {
        // UrlDefault is set before the sync so that the numbers come from the service's data file.
        config.UrlDefault = AppRun.stubUrl
        list = AppRun.startApp()
        bridge<ListSoff.WebAppInterface>(list).onGetListSoff()
    }

    private fun open(idsoff: String, descsoff: String): MainActivity {
        bridge<ListSoff.WebAppInterface>(list).onGetDetailSoff(idsoff, descsoff)
        return next(list, MainActivity::class.java)
    }

    /**
     * Reads the numbers from the last _ListCug.JSISetData call. The first argument is a JSON array
     * quoted as a string, so it is wrapped in brackets and parsed twice. The other arguments are
     * asserted to be JKT's, so only the JKT office can be read this way.
     */
    private fun numbers(main: MainActivity): JSONArray {
        bridge<MainActivity.WebAppInterface>(main).onGetListCug()
        val call = page(main).last { it.contains("_ListCug.JSISetData") }
        assertTrue(call.endsWith(",\"Kantor Pusat Jakarta\",\"2\",\"JKT\",true)"))
        return JSONArray(JSONArray("[" + call.substringAfter("JSISetData (").substringBefore(",\"Kantor") + "]").getString(0))
    }

    @Test
    fun officeListsItsNumbersOrSaysKosong() {
        val numbers = numbers(open("JKT", "Kantor Pusat Jakarta"))
        assertEquals(2, numbers.length())
        assertEquals("Andi Wijaya", numbers.getJSONObject(0).getString("nama"))
        assertEquals("6221500101", numbers.getJSONObject(0).getString("telp"))
        assertEquals("Staf Keuangan", numbers.getJSONObject(1).getString("posisi"))

        // An office with no numbers gets _ListCug.kosong() instead of data.
        val none = open("XYZ", "Tidak Ada")
        bridge<MainActivity.WebAppInterface>(none).onGetListCug()
        assertEquals("javascript:_ListCug.kosong()", page(none).last())
    }

    @Test
    fun numberOpensItsDetail() {
        val main = open("JKT", "Kantor Pusat Jakarta")
        // The second number's idcug travels to DetailCug through the intent extra.
        bridge<MainActivity.WebAppInterface>(main).onGetDetailCug(numbers(main).getJSONObject(1).getString("idcug"))
        val detail = next(main, DetailCug::class.java)
        bridge<DetailCug.WebAppInterface>(detail).onGetDetailCug()
        val call = page(detail).last()
        assertTrue(call.startsWith("javascript:_DetailCug.JSISetData("))
        // The single argument is a JSON object quoted as a string; wrapping it in brackets lets
        // JSONArray unquote it.
        val fields = JSONObject(JSONArray("[" + call.substringAfter("JSISetData(").removeSuffix(")") + "]").getString(0))
        assertEquals("Budi Santoso", fields.getString("nama"))
        assertEquals("6221500102", fields.getString("telp"))
        // The detail carries the office's id and description as well as the number's own fields.
        assertEquals("JKT", fields.getString("idsoff"))
        assertEquals("Kantor Pusat Jakarta", fields.getString("descsoff"))
        assertEquals("Jakarta", fields.getString("kota"))
        assertEquals("Staf Keuangan", fields.getString("posisi"))

        bridge<DetailCug.WebAppInterface>(detail).onBack()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun callStartsOrWarnsWithoutSim() {
        val main = open("JKT", "Kantor Pusat Jakarta")
        val js = bridge<MainActivity.WebAppInterface>(main)
        js.onGetPanggilNomor("6221500101")
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // A + is put in front of the number that the page passed.
        assertEquals("tel:+6221500101", call.data.toString())

        shadowOf(main.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .setSimState(TelephonyManager.SIM_STATE_ABSENT)
        js.onGetPanggilNomor("6221500101")
        // With the SIM absent, an alert is shown instead.
        assertEquals("Tidak ada SIM Card", alertMessage())
    }

    @Test
    fun eachPageVibratesAndGoesBack() {
        val vibrator = shadowOf(list.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        bridge<ListSoff.WebAppInterface>(list).onGetVibrate()
        // The vibration lasts 100 ms: once the looper has run for 100 ms, the vibrator has
        // stopped.
        assertEquals(100, vibrator.milliseconds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(vibrator.isVibrating)

        val main = open("JKT", "Kantor Pusat Jakarta")
        bridge<MainActivity.WebAppInterface>(main).onGetVibrate()
        // The vibrator is shared, so the second page's vibration starts it again.
        assertTrue(vibrator.isVibrating)
        bridge<MainActivity.WebAppInterface>(main).onBack()
        assertTrue(main.isFinishing)
        bridge<ListSoff.WebAppInterface>(list).onBack()
        assertTrue(list.isFinishing)
    }
}
