/*
 * Map-ready, picked-address and cancel callbacks, each with an empty default body.
 */
package es.torsator.pidetaxi.screens.location

import es.torsator.pidetaxi.entities.Address

import org.m0skit0.android.mapswrapper.CommonMap

interface LocationCommunicator {
    fun onMapReady(map: CommonMap) { }
    fun onLocationPicked(address: Address) { }
    fun onCancelOnMapClick() { }
}
