/*
 * Answers questions about the device: which mobile services stack is present, the push token and
 * the installed version name. The Google and Huawei checks run once, on first use, against the
 * application context and are then cached for the process. getDeviceType queries Google Play
 * services again on every call.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.huawei.hms.api.HuaweiApiAvailability
import es.torsator.pidetaxi.application.PideTaxiApp

object DeviceUtils {
    private val isGoogleAvailableLazy: Boolean by lazy {
        ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
            PideTaxiApp.context
        )
    }

    private val isHuaweiAvailableLazy: Boolean by lazy {
        ConnectionResult.SUCCESS == HuaweiApiAvailability.getInstance().isHuaweiMobileNoticeAvailable(
            PideTaxiApp.context
        )
    }

    fun getDeviceToken(applicationContext: Context, task: Task<InstanceIdResult>): String {
        // Without the read-phone-state permission an empty string comes back instead of a token;
        // otherwise the task must already be complete with a non-null result.
        if (PermissionsUtils.isReadPhoneStateGranted(applicationContext)) {
            return task.result!!.token.toString()
        }
        return ""
    }

    fun getAppVersion(applicationContext: Context): String {
        val pInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
        return pInfo.versionName
    }

    internal fun isGoogleAvailable(): Boolean = isGoogleAvailableLazy

    internal fun isHuaweiAvailable():Boolean = isHuaweiAvailableLazy

    /**
     * Any result other than SUCCESS, such as missing or outdated Play services, yields "huawei".
     */
    fun getDeviceType() = if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(PideTaxiApp.context) == ConnectionResult.SUCCESS) "android" else "huawei"



}
