/*
 * Covers SplashScreen's CALL_PHONE handling. With the permission already granted, it shows the
 * version and opens ListSoff after exactly 1700 ms. When it must ask, it opens ListSoff only once
 * Android reports the permission as granted. A refusal shows either a rationale dialog or, when
 * Android will not ask again, a dialog that can finish the activity.
 */
package sydavex.mcugcampina

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sydavex.mcugcampina.clsumum.config

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    /** Android's answer to the permission request, as the permission controller gives it. */
    private fun answer(splash: SplashScreen, result: Int) {
        // Activity routes a result for this internal key to onRequestPermissionsResult, so
        // SplashScreen receives the names and results set here.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CALL_PHONE))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data)
    }

    private fun click(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Dialog button clicks are delivered through a handler message, so the looper must run
        // before their effect shows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantedOpensListSoffAfterTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // Only create runs, so both the version text and the delayed start come from onCreate.
        val splash = Robolectric.buildActivity(SplashScreen::class.java).create().get()
        assertEquals("Versi 1.4", splash.findViewById<TextView>(R.id.text3)!!.text)
        assertEquals("1.4", config.version)

        // 1699 ms is not yet enough and one more millisecond is, so the delay is exactly 1700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1699))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(ListSoff::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun askedPermissionGrantedOpensListSoffRefusedExplains() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Without the grant, setup makes SplashScreen request CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
        // The permission request is itself a started activity, so it is cleared before checking
        // that the splash delay started nothing.
        shadowOf(splash).clearNextStartedActivities()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        assertNull(shadowOf(splash).nextStartedActivity)

        // Refused: the rationale dialog; OK asks again, Cancel finishes.
        shadowOf(splash.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        answer(splash, PackageManager.PERMISSION_DENIED)
        assertEquals("Service Permissions are required for this app", AppRun.alertMessage())
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)

        // Refused with "never ask again": the app-settings dialog.
        shadowOf(splash.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false)
        // With the rationale flag false, the same denial counts as "never ask again".
        answer(splash, PackageManager.PERMISSION_DENIED)
        assertTrue(AppRun.alertMessage().startsWith("You need to give some mandatory permissions"))
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)

        // Granted at last: ListSoff.
        val granted = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        answer(granted, PackageManager.PERMISSION_GRANTED)
        assertEquals(ListSoff::class.java.name, shadowOf(granted).nextStartedActivity.component!!.className)
    }
}
