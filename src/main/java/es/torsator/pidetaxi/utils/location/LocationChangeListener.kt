/*
 * Receives latitude and longitude each time a usable location fix arrives.
 */
package es.torsator.pidetaxi.utils.location

interface LocationChangeListener {
    fun onLocationChange(latitude: Double, longitude: Double)
}
