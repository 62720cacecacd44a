/*
 * Fetches vehicles for a map area through a single secureRequest call to VehiclesApi, using one
 * endpoint path, mobile/v1/vehicles.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.VehicleResponse
import es.torsator.pidetaxi.network.apis.VehiclesApi

import io.reactivex.Observable

object VehiclesApiManager : ApiManager() {

    private const val VEHICLES_BASE_API = "mobile/v1/vehicles"
    const val GET_VEHICLES =  VEHICLES_BASE_API

    fun getVehicles(lat: Double, lng: Double, lowerLeftPointLatitude: Double,
                    lowerLeftPointLongitude: Double, upperRightPointLatitude: Double,
                    upperRightPointLongitude: Double): Observable<ResponseEntity<VehicleResponse>> {
        // The point and the lower-left and upper-right corners of the area are forwarded by
        // position. A caller that swaps latitude and longitude therefore gets no error from this
        // layer.
        return secureRequest(VehiclesApi::class.java).getVehicles(lat, lng, lowerLeftPointLatitude, lowerLeftPointLongitude,
            upperRightPointLatitude, upperRightPointLongitude)
    }

}
