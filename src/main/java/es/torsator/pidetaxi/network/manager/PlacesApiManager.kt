/*
 * Wraps address autocomplete and address details by place id or by a lating string, all sent to
 * the external places host, plus the company points of interest list, sent to the main server with
 * auth.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.POI
import es.torsator.pidetaxi.entities.Predictions
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.apis.PlacesApi
import es.torsator.pidetaxi.utils.language.LangUtility
import io.reactivex.Observable

object PlacesApiManager : ApiManager() {
    fun getPlacesList(key: String, input: String, country: String, location: String, radius: String): Observable<Predictions> {
        // A country code such as es becomes country:es; the language is passed as an argument
        // because the external client adds no app headers.
        return placesRequest(PlacesApi::class.java).autocompleteInSpecificCountry(key, input, "country:${country}", location, radius, LangUtility.getLang())
    }

    fun getAddressDetails(key: String, placeID: String): Observable<GeoCodeData> {
        return placesRequest(PlacesApi::class.java).addressDetails(key, placeID)
    }

    fun getAddressDetailsByLating(key: String, lating: String): Observable<GeoCodeData> {
        return placesRequest(PlacesApi::class.java).addressDetailsByLatin(key, lating)
    }

    /**
     * Only this call in the file uses secureRequest.
     */
    fun getPOI(companyId: String, page: Int): Observable<ResponseEntity<ListBaseResponse<List<POI>>>> {
        return secureRequest(PlacesApi::class.java).getPOI(companyId, page)
    }

    const val GET_POI = "mobile/v1/companies/{companyId}/pois"
}
