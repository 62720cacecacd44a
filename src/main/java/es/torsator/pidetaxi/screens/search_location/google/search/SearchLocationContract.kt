/*
 * Defines the view and presenter sides of the place search screen. The presenter asks for
 * autocomplete predictions, which reach the view through bindSearchLocations. It also asks for
 * place details, which reach the view through onAreaDataReceived together with the PredictedArea
 * that was picked. That GeoCodeData is what getTargetGeoCode accepts. Its nullable Geocode, when
 * present, is what createAddressFromGeoCode combines with a LatLng to build an Address.
 */
package es.torsator.pidetaxi.screens.search_location.google.search

import com.google.android.gms.maps.model.LatLng
import es.torsator.pidetaxi.base.BasePresenter
import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode
import es.torsator.pidetaxi.entities.PredictedArea

interface  SearchLocationContract {

    interface View :BaseView {
        fun bindSearchLocations(data: List<PredictedArea?>)
        fun onAreaDataReceived(geoCodeData: GeoCodeData, predictedArea: PredictedArea)

        fun showSearchLoading()
        fun hideSearchLoading()

    }

    interface Presenter : BasePresenter<View> {
        fun requestGooglePlacesPredictions(key:String,input:String)
        fun requestGooglePlacesAreaDetails(key:String, predictedArea: PredictedArea)
        fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode?
        fun createAddressFromGeoCode(geoCode: Geocode, latLng: LatLng): Address
    }
}
