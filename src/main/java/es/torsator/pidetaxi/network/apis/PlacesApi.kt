/*
 * Declares address autocomplete and geocoding calls on the maps endpoints, each taking the API key
 * as a query parameter, plus a paged query for a company's points of interest.
 */
package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.POI
import es.torsator.pidetaxi.entities.Predictions
import es.torsator.pidetaxi.entities.ResponseEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/***
 * This class is used to handle PlacesApi functionalities
 */
interface PlacesApi {

    /**
     * Retrofit resolves a leading-slash path from the host root; results come back as the raw
     * Predictions body, not wrapped in a ResponseEntity.
     */
    @GET("/maps/api/place/autocomplete/json")
    fun autocomplete(
            @Query("key") key: String,
            @Query("input") input: String
    ): Observable<Predictions>

    @GET("/maps/api/place/autocomplete/json")
    fun autocompleteInSpecificCountry(
            @Query("key") key: String,
            @Query("input") input: String,
            @Query("components") country: String,
            @Query("location") location: String,
            @Query("radius") radius: String,
            @Query("language") language: String
    ): Observable<Predictions>

    @GET("/maps/api/geocode/json")
    fun addressDetails(
            @Query("key") key: String,
            @Query("place_id") placeID: String
    ): Observable<GeoCodeData>

    /**
     * Reverse lookup by coordinates: the caller formats latlng itself as text, for example
     * "40.4168,-3.7038".
     */
    @GET("/maps/api/geocode/json")
    fun addressDetailsByLatin(
            @Query("key") key: String,
            @Query("latlng") lating: String
    ): Observable<GeoCodeData>

    /**
     * Without a leading slash, this path is appended to the base URL's own path, unlike the maps
     * calls above.
     */
    @GET("mobile/v1/companies/{companyId}/pois")
    fun getPOI(
            @Path("companyId") companyId: String,
            @Query("pageNumber") page: Int

    ): Observable<ResponseEntity<ListBaseResponse<List<POI>>>>

}
