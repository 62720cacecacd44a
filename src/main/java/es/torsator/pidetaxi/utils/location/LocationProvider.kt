/*
 * Wraps fused location updates for one Activity and forwards each fix to a LocationChangeListener.
 * Construction builds the request and callback and asks for a location settings check, so start
 * can register right away. start registers only when both fine and coarse location permissions are
 * granted, and stop unregisters. The isReceivingLocationUpdates flag keeps repeated start or stop
 * calls from registering or removing twice.
 */
package es.torsator.pidetaxi.utils.location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import mobileservices.location.LocationCallback
import mobileservices.location.LocationRequest
import mobileservices.location.LocationResult
import mobileservices.location.LocationServices
import mobileservices.location.LocationSettingsRequest

class LocationProvider(private val activity: Activity, val locationChangeListener: LocationChangeListener) {

    private var isReceivingLocationUpdates = false
    private lateinit var mLocationRequest: LocationRequest
    private lateinit var mLocationCallback: LocationCallback

    init {
        startLocationUpdates()
    }

    private fun startLocationUpdates() {
        mLocationRequest = LocationRequest()
        // 100: high accuracy priority
        mLocationRequest.priority = 100
        // Both values are in milliseconds: a normal interval of 10 s and a fastest accepted
        // interval of 2 s.
        mLocationRequest.interval = (10000).toLong()
        mLocationRequest.fastestInterval = 2000

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(activity)
        settingsClient.checkLocationSettings(locationSettingsRequest)

        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val latitude = locationResult.lastLocation.latitude
                val longitude = locationResult.lastLocation.longitude
                // Fixes with latitude or longitude exactly 0.0 are dropped, so a fix at (40.4,
                // 0.0) is not forwarded either.
                if (latitude != 0.0 && longitude != 0.0) {
                    locationChangeListener.onLocationChange(
                        latitude, longitude
                    )
                }
            }
        }
    }

    fun start() {
        // Without both permissions the call does nothing and the flag stays false, so start can
        // simply be called again once the user grants them.
        if (ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (!isReceivingLocationUpdates) {
                val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
                // The calling thread's looper is passed along for delivering callbacks.
                mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest, mLocationCallback, Looper.myLooper()
                )
                isReceivingLocationUpdates = true
            }
        }
    }

    /**
     * Removes the same callback object that start registered; when nothing is registered this does
     * nothing.
     */
    fun stop() {
        if (isReceivingLocationUpdates) {
            val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
            isReceivingLocationUpdates = false
        }
    }
}
