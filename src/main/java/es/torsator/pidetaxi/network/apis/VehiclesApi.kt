/*
 * Declares one call that fetches vehicles around a point within a map rectangle.
 */
package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.VehicleResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface VehiclesApi {

    /**
     * The rectangle is given by its lower-left and upper-right corners, each sent as separate
     * latitude and longitude queries beside the lat/long point.
     */
    @GET("mobile/v1/vehicles")
    fun getVehicles(
            @Query("lat") lat: Double,
            @Query("long") longitude: Double,
            @Query("lowerLeftPointLatitude") lowerLeftPointLatitude: Double,
            @Query("lowerLeftPointLongitude") lowerLeftPointLongitude: Double,
            @Query("upperRightPointLatitude") upperRightPointLatitude: Double,
            @Query("upperRightPointLongitude") upperRightPointLongitude: Double
    ): Observable<ResponseEntity<VehicleResponse>>

}
