/*
 * Declares Retrofit calls to create, update and delete a user's favourite places under trips/v1.
 * Each returns a cold Observable, so no request is sent until it is subscribed.
 */
package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface FavoriteApi {

    /**
     * Only create returns the stored FavoritePlace, inside a ResponseEntity; update and delete
     * give back a bare BaseResponse.
     */
    @POST("trips/v1/favouritePlaces")
    fun createFavoritePlace(@Body favoritePlaceRequest: FavoritePlaceRequest): Observable<ResponseEntity<FavoritePlace>>

    @DELETE("trips/v1/favouritePlaces/{favoritePlaceId}")
    fun deleteFavoritePlace(@Path("favoritePlaceId") favoritePlaceId: String): Observable<BaseResponse>

    @PUT("trips/v1/favouritePlaces/{favoritePlaceId}")
    fun updateFavoritePlace(
            @Path("favoritePlaceId") favoritePlaceId: String,
            @Body favoritePlace: FavoritePlace
    ): Observable<BaseResponse>
}
