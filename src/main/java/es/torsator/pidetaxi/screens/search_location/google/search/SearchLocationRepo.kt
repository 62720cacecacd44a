/*
 * Issues the two Places requests through PlacesApiManager and hands each one to BaseRepo's
 * loadNetwork with the caller's success and error callbacks.
 */
package es.torsator.pidetaxi.screens.search_location.google.search

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Predictions
import es.torsator.pidetaxi.network.manager.PlacesApiManager

class SearchLocationRepo() : BaseRepo() {

    fun getAutoCompletePlaces(key:String,input: String, success: (Predictions) -> Unit, error: (Throwable) -> Unit) {
        // Autocomplete always passes the fixed "country:es" argument along with the key and the
        // typed input.
        loadNetwork(PlacesApiManager.getPlacesList(key,input,"country:es"),success, error)
    }

    fun getAddressDetails(key:String, placeId: String, success: (GeoCodeData) -> Unit, error: (Throwable) -> Unit) {
        loadNetwork(PlacesApiManager.getAddressDetails(key,placeId),success, error)
    }
}
