/*
 * Wraps the platform location APIs: checking that GPS is on, checking and requesting location
 * permission, and reading the newest cached position with its country. getLastLatLng makes no live
 * request and reports synchronously through LocationCallack. It only picks among the providers'
 * last known positions, so nothing new comes back until some provider already has a position.
 */
package es.torsator.pidetaxi.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.m0skit0.android.mapswrapper.model.LatLng

object LocationUtils {

    /**
     * Called by getLastLatLng on the caller's thread, before that method returns.
     */
    interface LocationCallack {
        fun lastLatLng(position: LatLng, countryCode: String?)
        fun errorPermissions()
        fun showExceptionMessage()
    }

    /**
     * Checks the GPS provider only; network-based location being on does not count.
     */
    fun checkIfGPSEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Coarse permission alone gives false, since only ACCESS_FINE_LOCATION is checked.
     */
    fun checkIfHaveLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Answers in MainActivity.onRequestPermissionsResult, under the destination request code.
     */
    fun requestForSpecificPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            Constant.RC_DESTINATION_ADDRESS
        )
    }

    /**
     * The newest last known position of the device with its country; without permission or without any
     * known position the caller is told through errorPermissions and searches without a position.
     */
    fun getLastLatLng(context: Context, callback: LocationCallack) {
        if (!checkIfHaveLocationPermission(context)) {
            callback.errorPermissions()
            return
        }
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Among enabled providers, takes the position with the newest time. For example, a GPS
            // position 10 minutes old loses to a network position 1 minute old.
            val location = locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            if (location == null) {
                callback.errorPermissions()
                return
            }
            // Geocoder can throw, for instance on I/O trouble; the catch then turns this into
            // showExceptionMessage. A null country is passed on as null.
            val countryCode = Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                ?.firstOrNull()?.countryCode
            callback.lastLatLng(LatLng(location.latitude, location.longitude), countryCode)
        } catch (e: Exception) {
            callback.showExceptionMessage()
        }
    }

    /**
     * Huawei devices get their position from the same location services here.
     */
    fun getLastLatLngForHuawei(context: Context, callback: LocationCallack) = getLastLatLng(context, callback)
}
