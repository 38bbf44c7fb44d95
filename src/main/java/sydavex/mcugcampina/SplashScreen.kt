/*
 * Shows an animated splash screen, stores the version string in config, and opens ListSoff once
 * the CALL_PHONE permission is held. If the permission is already granted, ListSoff starts after
 * splashInterval milliseconds. Otherwise the system request appears and onRequestPermissionsResult
 * decides the next step: a grant opens ListSoff at once, and a denial leads either to a rationale
 * dialog that can ask again or to a prompt that opens the app's settings page. The splash finishes
 * itself after starting ListSoff or when the user picks Cancel.
 */
package sydavex.mcugcampina

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.splashscreen.*

import sydavex.mcugcampina.clsumum.config

class SplashScreen : AppCompatActivity() {

    companion object {
        /**
         * The request code is passed to requestPermissions and matched in
         * onRequestPermissionsResult; other code can read it but only this object can set it.
         */
        var REQUEST_ID_MULTIPLE_PERMISSIONS = 1
            private set
        /**
         * Splash delay in milliseconds, used only when the permission was already granted at
         * startup.
         */
        private var splashInterval = 1700
    }

    private lateinit var downtoup: Animation
    private lateinit var uptodown: Animation
    private val TAG = "tag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen)

        uptodown = AnimationUtils.loadAnimation(this, R.anim.uptodown)
        downtoup = AnimationUtils.loadAnimation(this, R.anim.downtoup)
        logo.animation = uptodown
        text1.animation = downtoup
        text2.animation = downtoup
        text3.animation = downtoup

        val aversi = "1.4"
        text3.text = "Versi " + aversi
        // The same string appears on screen as "Versi 1.4".
        config.version = aversi

        // A false result means a request is in flight, so nothing is scheduled here and navigation
        // is left to onRequestPermissionsResult.
        if (checkAndRequestPermissions()) {
            Handler().postDelayed(Runnable {
                val i = Intent(this@SplashScreen, ListSoff::class.java)
                startActivity(i)
                // finish removes the splash from the back stack, so Back from ListSoff does not
                // return to it.
                finish()
            }, splashInterval.toLong())
        }
    }

    /**
     * Returns true only if CALL_PHONE is granted; otherwise it requests that permission and
     * returns false. Five permissions are checked, but only CALL_PHONE decides the result or is
     * requested.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val callpermission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.CALL_PHONE)
        val cameraPermission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.CAMERA)
        val storagePermission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val locationPermission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.ACCESS_FINE_LOCATION)
        val recordPermission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.RECORD_AUDIO)

        val listPermissionsNeeded = ArrayList<String>()

        if (callpermission != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                // The map is seeded as granted, so a result that leaves CALL_PHONE out counts as
                // granted; the loop below overwrites the entry with the real result when it is
                // present.
                val perms = HashMap<String, Int>()
                // Initialize the map with the call permission
                perms[android.Manifest.permission.CALL_PHONE] = PackageManager.PERMISSION_GRANTED

                // Fill with actual results from user
                if (grantResults.size > 0) {
                    // Reads permissions and grantResults as parallel arrays of equal length, as
                    // the framework supplies them.
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]

                    // Check the call permission
                    if (perms[android.Manifest.permission.CALL_PHONE] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d(TAG, "sms & location services permission granted")
                        // process the normal flow
                        val i = Intent(this, ListSoff::class.java)
                        startActivity(i)
                        finish()
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ")
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        //otherwise (never ask again is checked) shouldShowRequestPermissionRationale returns false
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                android.Manifest.permission.CALL_PHONE
                            )
                        ) {
                            showDialogOK(
                                "Service Permissions are required for this app",
                                DialogInterface.OnClickListener { dialogInterface, i ->
                                    when (i) {
                                        // OK runs the check again, which shows the system request
                                        // once more and leads back to this callback.
                                        DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                        // Cancel closes the splash without ever reaching ListSoff.
                                        DialogInterface.BUTTON_NEGATIVE -> finish()
                                    }
                                })
                        } else {
                            explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?")
                        }
                    }
                }
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument, BUTTON_POSITIVE
     * or BUTTON_NEGATIVE.
     */
    private fun showDialogOK(
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }

    /**
     * Yes opens this app's system settings page without finishing, so the splash stays behind it;
     * Cancel finishes the activity.
     */
    private fun explain(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(msg)
            .setPositiveButton(
                "Yes",
                DialogInterface.OnClickListener { dialog, id ->
                    //  Action for 'Yes' Button
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + packageName))
                    startActivity(intent)
                })
            .setNegativeButton("Cancel",
                               DialogInterface.OnClickListener { dialog, id ->
                                   finish()
                               })
        dialog.show()
    }

}
