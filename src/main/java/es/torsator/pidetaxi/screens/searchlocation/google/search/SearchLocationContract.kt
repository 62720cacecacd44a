/*
 * Defines the search screen's contract between view and presenter. The view gets suggestion lists
 * in two forms, toggles a search spinner, and receives geocoded details for a chosen suggestion.
 * The presenter starts prediction searches, geocodes a chosen SuggestItem, and turns geocode data
 * into Geocode and Address entities.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.search

import android.content.Context

import com.obteria.suggest.model.GeocoderItem
import com.obteria.suggest.model.SuggestItem

import es.torsator.pidetaxi.base.BasePresenter
import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode
import es.torsator.pidetaxi.entities.PredictedArea

import org.m0skit0.android.mapswrapper.model.LatLng

interface SearchLocationContract {

    interface View : BaseView {
        fun bindSearchLocations(predictions: List<PredictedArea>)
        fun onAreaDataReceived(geoCodeData: GeocoderItem, predictedArea: SuggestItem)
        /**
         * The flag is the placesCall value reported by the suggestion callback.
         */
        fun bindSearchLocations(predictions: List<SuggestItem>, searchGoogleLocations: Boolean)
        fun showSearchLoading()
        fun hideSearchLoading()
    }

    interface Presenter : BasePresenter<View> {
        fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode
        fun createAddressFromGeoCode(
            predictedArea: SuggestItem,
            geoCode: GeocoderItem,
            latLng: LatLng
        ): Address

        fun requestLocationPredictions(
            context: Context,
            key: String,
            searchGoogleLocations: Boolean,
            input: String
        )

        /**
         * The result arrives asynchronously through View.onAreaDataReceived.
         */
        fun requestSuggestItemDetails(context: Context, predictedArea: SuggestItem)
    }

}
