/*
 * Checks and requests Android runtime permissions through the support library. The has/is methods
 * return true only when every permission they name is granted. The request methods open the system
 * dialog, whose answer arrives later in the activity's onRequestPermissionsResult under the same
 * requestCode; allGranted or areGranted then read the grantResults array there. Several checks
 * overlap: two methods test the camera and three test write storage, and requestPermission asks
 * for both in one dialog.
 */
package im.dlg.sdk.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Runtime permission checks and requests; a null context or activity counts as "not granted" and
 * requests nothing.
 */
object PermissionUtils {

    /**
     * With several permissions all are required, so one denied permission makes the whole result
     * false.
     */
    private fun granted(context: Context?, vararg permissions: String): Boolean {
        if (context == null) {
            return false
        }
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * The dialog is asynchronous, so nothing is returned here; the spread copies the vararg into
     * the plain array that ActivityCompat takes.
     */
    private fun request(activity: Activity?, requestCode: Int, vararg permissions: String) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, arrayOf(*permissions), requestCode)
        }
    }

    /** Camera: photo capture and the QR scanner. */
    @JvmStatic
    fun isPermissionGranted(context: Context?): Boolean = granted(context, Manifest.permission.CAMERA)

    /** Storage: log files. */
    @JvmStatic
    fun hasPermission(context: Context?): Boolean = granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Asks for the camera and storage together, which covers both checks above. */
    @JvmStatic
    fun requestPermission(activity: Activity?, requestCode: Int) =
            request(activity, requestCode, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Tests write storage only, the same test as hasPermission.
     */
    @JvmStatic
    fun hasStoragePermission(context: Context?): Boolean = granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Asks for read and write storage together through requestStorage.
     */
    @JvmStatic
    fun requestStoragePermission(activity: Activity?, requestCode: Int) = requestStorage(activity, requestCode)

    @JvmStatic
    fun hasRecordAudioPermission(context: Context?): Boolean = granted(context, Manifest.permission.RECORD_AUDIO)

    @JvmStatic
    fun hasCameraPermission(context: Context?): Boolean = granted(context, Manifest.permission.CAMERA)

    @JvmStatic
    fun hasContactsPermission(context: Context?): Boolean = granted(context, Manifest.permission.READ_CONTACTS)

    @JvmStatic
    fun requestAudio(activity: Activity?, requestCode: Int) = request(activity, requestCode, Manifest.permission.RECORD_AUDIO)

    @JvmStatic
    fun requestContacts(activity: Activity?, requestCode: Int) = request(activity, requestCode, Manifest.permission.READ_CONTACTS)

    @JvmStatic
    fun requestPhoneState(activity: Activity?, requestCode: Int) = request(activity, requestCode, Manifest.permission.READ_PHONE_STATE)

    @JvmStatic
    fun requestStorage(activity: Activity?, requestCode: Int) =
            request(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun requestCamera(activity: Activity?, requestCode: Int) = request(activity, requestCode, Manifest.permission.CAMERA)

    @JvmStatic
    fun requestLocation(activity: Activity?, requestCode: Int) = request(activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION)

    /** True when every result is PERMISSION_GRANTED; an empty result (a cancelled request) is not. */
    @JvmStatic
    fun allGranted(grantResults: IntArray): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * Gives the same answer as allGranted, including false for an empty array.
     */
    @JvmStatic
    fun areGranted(grantResults: IntArray): Boolean = allGranted(grantResults)
}
