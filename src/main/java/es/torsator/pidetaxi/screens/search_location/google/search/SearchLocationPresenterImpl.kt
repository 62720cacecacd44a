/*
 * Runs place searches through SearchLocationRepo and reports the results to the attached view,
 * showing a loading indicator while each request is in progress. Prediction lookups use the
 * search-specific loading calls, and detail lookups use the general ones. Picking a geocode and
 * building an address are passed straight to PlacesUtils and AddressUtils.
 */
package es.torsator.pidetaxi.screens.search_location.google.search

import com.google.android.gms.maps.model.LatLng
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode
import es.torsator.pidetaxi.entities.PredictedArea
import es.torsator.pidetaxi.screens.tracking.utils.AddressUtils
import es.torsator.pidetaxi.utils.PlacesUtils

class SearchLocationPresenterImpl() : BasePresenterImpl<SearchLocationContract.View,SearchLocationRepo>(), SearchLocationContract.Presenter {

    override var repository = SearchLocationRepo()

    override fun requestGooglePlacesPredictions(key:String,input: String) {
        // Every view call uses safe navigation, so with no view attached the request still runs
        // but its results are dropped.
        mView?.showSearchLoading()
        repository.getAutoCompletePlaces(key,input, success = {
            mView?.bindSearchLocations(it.predictions as List<PredictedArea?>)
            mView?.hideSearchLoading()
        }, error = {
            mView?.hideSearchLoading()
        })
    }

    override fun requestGooglePlacesAreaDetails(key:String, predictedArea: PredictedArea) {
        mView?.showLoading()
        // The loading indicator is hidden on both success and failure, and on success it is hidden
        // before the view receives the details.
        repository.getAddressDetails(key,predictedArea.placeID, success = {
            mView?.hideLoading()
            mView?.onAreaDataReceived(it,predictedArea)
        }, error = {
            it.printStackTrace()
            mView?.hideLoading()
        })
    }


    override fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode? =PlacesUtils.getTargetGeoCodeFromGeoCodeData(geoCodeData)

    override fun createAddressFromGeoCode(
            geoCode: Geocode,
            latLng: LatLng
    ): Address =AddressUtils.getAddressFromGeoCode(geoCode, latLng)
}
