/*
 * Adapts presenter arguments into PlacesApiManager requests and hands each request, with its
 * success and error callbacks, to BaseRepo.loadNetwork.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.search

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Predictions
import es.torsator.pidetaxi.network.manager.PlacesApiManager

import org.m0skit0.android.mapswrapper.model.LatLng

class SearchLocationRepo : BaseRepo() {

    fun getAutoCompletePlaces(
        key: String,
        input: String,
        countryCode: String?,
        position: LatLng,
        radius: Int,
        success: (Predictions) -> Unit, error: (Throwable) -> Unit
    ) {
        // Coordinates are joined as "lat,lng", for example 40.4 and -3.7 become "40.4,-3.7".
        val coordinate = "${position.latitude},${position.longitude}"
        // A null country code is sent as an empty string, and the radius is sent as text, for
        // example "60000".
        loadNetwork(
            PlacesApiManager.getPlacesList(
                key,
                input,
                countryCode ?: "",
                coordinate,
                radius.toString()
            ), success, error
        )
    }

    fun getAddressDetails(
        key: String,
        placeId: String,
        success: (GeoCodeData) -> Unit,
        error: (Throwable) -> Unit
    ) {
        loadNetwork(PlacesApiManager.getAddressDetails(key, placeId), success, error)
    }

}
