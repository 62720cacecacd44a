/*
 * Checks and requests single runtime permissions. Requests go through ActivityCompat, so the
 * answer arrives in the activity's onRequestPermissionsResult under the given request code.
 */
package es.torsator.pidetaxi.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsUtils {

    /**
     * The request code that storage permission answers come back under.
     */
    private const val RC_EXTERNAL_STORAGE = 2

    fun isReadPhoneStateGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

    fun checkIfHaveExternalStoragePermission(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    fun requestForExternalStoragePermission(activity: Activity) =
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, RC_EXTERNAL_STORAGE)

    /**
     * Asks for the permission only when it is not granted yet.
     */
    fun requestPermission(activity: Activity, permission: String, requestCode: Int) {
        // A permission that is already granted skips the request, so no result callback comes for
        // it.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }
}
