/*
 * Callback contract reporting that a trip was finalized or canceled.
 */
package es.torsator.pidetaxi.screens.trips.listener

interface TripStatusCallBack {
    fun onFinalized()
    fun onCanceled()
}
