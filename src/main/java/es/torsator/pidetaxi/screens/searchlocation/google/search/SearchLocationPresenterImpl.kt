/*
 * Drives location search. requestLocationPredictions shows the search spinner, picks one of two
 * LocationUtils lookups for the last known position based on a device check, then queries either
 * Google Places autocomplete through the repository or a SuggestService endpoint. Results reach
 * the view through one of the two bindSearchLocations overloads, and each network error callback
 * hides the spinner. A separate call geocodes a chosen suggestion and passes it to
 * onAreaDataReceived, while two helpers delegate conversions to utility classes. mView can be
 * null, so every view call is null-safe.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.search

import android.content.Context

import com.obteria.suggest.SuggestService
import com.obteria.suggest.callbacks.GeocoderCallback
import com.obteria.suggest.callbacks.SuggestCallback
import com.obteria.suggest.model.GeocoderItem
import com.obteria.suggest.model.SuggestItem

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode
import es.torsator.pidetaxi.screens.tracking.utils.AddressUtils
import es.torsator.pidetaxi.utils.DeviceUtils
import es.torsator.pidetaxi.utils.LocationUtils
import es.torsator.pidetaxi.utils.PlacesUtils

import org.m0skit0.android.mapswrapper.model.LatLng

class SearchLocationPresenterImpl : BasePresenterImpl<SearchLocationContract.View, SearchLocationRepo>(),
    SearchLocationContract.Presenter {

    override var repository: SearchLocationRepo = SearchLocationRepo()
    /**
     * The SuggestService calls get this value unchanged, but the repository path multiplies it by
     * 1000, so 60 is sent there as 60000.
     */
    var RADIUS = 60

    override fun requestLocationPredictions(
        context: Context,
        key: String,
        searchGoogleLocations: Boolean,
        input: String
    ) {
        // The spinner is shown before the location lookup, so a slow position fix still shows
        // progress.
        mView?.showSearchLoading()
        if (DeviceUtils.isHuaweiAvailable()) {
            LocationUtils.getLastLatLngForHuawei(context, object : LocationUtils.LocationCallack {
                override fun lastLatLng(position: LatLng, countryCode: String?) {
                    fetchSuggestionsForHuawei(context, input,
                        position, countryCode, searchGoogleLocations
                    )
                }

                // Without location permission the search still runs, with position LatLng(0.0,
                // 0.0) and a null country code.
                override fun errorPermissions() {
                    fetchSuggestionsForHuawei(context, input, LatLng(0.0, 0.0), null, searchGoogleLocations
                    )
                }

                // This shows a generic error but does not hide the search spinner.
                override fun showExceptionMessage() {
                    mView?.showError("Error")
                }

            })
        } else {
            LocationUtils.getLastLatLng(context, object : LocationUtils.LocationCallack {
                override fun lastLatLng(position: LatLng, countryCode: String?) {
                    fetchSuggest(context, input, position, countryCode, searchGoogleLocations)
                }

                // This is the same fallback as the other branch: position (0, 0) and no country
                // code.
                override fun errorPermissions() {
                    // Fetch without position
                    fetchSuggest(
                        context, input,
                        LatLng(0.0, 0.0), null, searchGoogleLocations
                    )

                }

                override fun showExceptionMessage() {
                    mView?.showError("Error")
                }

            })
        }

    }

    /**
     * When searchGoogleLocations is true, this branch calls the repository and binds PredictedArea
     * results, instead of calling SuggestService.fetchAddressInPlaces. In that case the service
     * built here is not used.
     */
    private fun fetchSuggestionsForHuawei(
        context: Context,
        input: String,
        position: LatLng,
        countryCode: String?,
        searchGoogleLocations: Boolean
    ) {
        // The builder is configured with POI categories from a string-array resource, the ISO2
        // country code (possibly null) and geometry type "st".
        val suggestService = SuggestService.Builder()
            .poicat(context.resources.getStringArray(R.array.cercalia_poicat))
            .ctrycISO2(countryCode)
            .getype("st")
            .build(context)

        if (searchGoogleLocations) requestGooglePlacesPredictions(input, countryCode, position, RADIUS)
        else fetchSuggestCercalia(suggestService, input, position)
    }

    private fun requestGooglePlacesPredictions(
        input: String,
        countryCode: String?,
        position: LatLng,
        radius: Int
    ) {
        mView?.showSearchLoading()
        // Results are bound through the PredictedArea overload without the five-item cap that
        // onSuggestions applies.
        repository.getAutoCompletePlaces(
            "YOUR_GOOGLE_PLACES_API_KEY", input, countryCode, position, radius * 1000,
            {
                mView?.bindSearchLocations(it.predictions)
                mView?.hideSearchLoading()
            },
            {
                mView?.hideSearchLoading()
            })

    }


    /**
     * This path keeps both searches inside SuggestService. The flag chooses its Places endpoint or
     * its suggest endpoint.
     */
    private fun fetchSuggest(
        context: Context,
        input: String,
        position: LatLng,
        countryCode: String?,
        searchGooglePlacesCall: Boolean
    ) {
        val suggestService = SuggestService.Builder()
            .poicat(context.resources.getStringArray(R.array.cercalia_poicat))
            .ctrycISO2(countryCode)
            .getype("st")
            .build(context)

        if (searchGooglePlacesCall) fetchSuggestPlaces(suggestService, input, position)
        else fetchSuggestCercalia(suggestService, input, position)
    }

    private fun fetchSuggestPlaces(suggestService: SuggestService, input: String, position: LatLng) {
        // The maps-wrapper LatLng is rebuilt as a Play services LatLng, which this service
        // expects.
        suggestService.fetchAddressInPlaces(
            input,
            com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude),
            RADIUS,
            object : SuggestCallback {
                // placesCall is forwarded unchanged so the view knows which source answered.
                override fun success(list: MutableList<SuggestItem>, placesCall: Boolean) {
                    onSuggestions(list, placesCall)
                }

                override fun error(error: String?) {
                    mView?.hideSearchLoading()
                }
            })

    }

    private fun fetchSuggestCercalia(
        suggestService: SuggestService,
        input: String,
        position: LatLng
    ) {
        // This calls the suggest endpoint with the same radius and a converted position as the
        // Places variant.
        suggestService.suggest(
            input,
            com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude),
            RADIUS,
            true,
            true,
            object : SuggestCallback {
                override fun success(list: MutableList<SuggestItem>, placesCall: Boolean) {
                    onSuggestions(list, placesCall)
                }

                override fun error(error: String?) {
                    mView?.hideSearchLoading()
                }
            })

    }

    // Shows at most the first five suggestions
    private fun onSuggestions(
        list: MutableList<SuggestItem>,
        placesCall: Boolean
    ) {

        var items: List<SuggestItem> = list
        // With eight results, subList(0, 5) keeps indices 0 to 4 as a view over the original list.
        // With three results, the list passes through unchanged.
        if (list.size > 5) {
            items = list.subList(0, 5)
        }
        mView?.bindSearchLocations(items, placesCall)

        // The spinner is hidden only after binding, so the view never shows an empty idle state
        // between the two calls.
        mView?.hideSearchLoading()

    }

    /**
     * This uses the general showLoading/hideLoading pair rather than the search spinner. The
     * service is built with no category or country settings.
     */
    override fun requestSuggestItemDetails(context: Context, predictedArea: SuggestItem) {
        mView?.showLoading()
        SuggestService.Builder()
            .build(context)
            .geocoder(predictedArea,
                object : GeocoderCallback {
                    override fun success(item: GeocoderItem?) {
                        mView?.hideLoading()
                        // The original suggestion is passed back alongside its geocoded item.
                        mView?.onAreaDataReceived(item!!, predictedArea)
                    }

                    override fun error(error: String?) {
                        mView?.hideLoading()
                    }
                })

    }

    /**
     * This delegates to PlacesUtils with no extra handling.
     */
    override fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode {
        return PlacesUtils.getTargetGeoCodeFromGeoCodeData(geoCodeData)
    }

    override fun createAddressFromGeoCode(
        predictedArea: SuggestItem,
        geoCode: GeocoderItem,
        latLng: LatLng
    ): Address {
        // The address is assembled by AddressUtils from the suggestion, its geocode and the given
        // position.
        return AddressUtils.getAddressFromGeoCode(predictedArea, geoCode, latLng)
    }

}
