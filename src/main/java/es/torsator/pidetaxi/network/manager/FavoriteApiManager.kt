/*
 * Creates, updates and deletes the user's favourite places through the authenticated client;
 * create returns the stored place, while update and delete return only a base response.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.apis.FavoriteApi
import io.reactivex.Observable

object FavoriteApiManager : ApiManager() {
    const val CREATE = "trips/v1/favouritePlaces"
    /**
     * UPDATE and DELETE share one template, so only the HTTP method on the API interface tells
     * them apart; {favoritePlaceId} is a Retrofit path placeholder.
     */
    const val UPDATE = "trips/v1/favouritePlaces/{favoritePlaceId}"
    const val DELETE = "trips/v1/favouritePlaces/{favoritePlaceId}"
    private const val FAVORITE_BASE_API = "trips/v1/favouritePlaces"

    fun createFavoritePlace(favoritePlaceRequest: FavoritePlaceRequest): Observable<ResponseEntity<FavoritePlace>> {
        return secureRequest(FavoriteApi::class.java).createFavoritePlace(favoritePlaceRequest)
    }

    fun updateFavoritePlace(favoritePlaceId: String, favoritePlace: FavoritePlace): Observable<BaseResponse> {
        return secureRequest(FavoriteApi::class.java).updateFavoritePlace(favoritePlaceId, favoritePlace)
    }

    fun deleteFavoritePlace(favoritePlaceId: String): Observable<BaseResponse> {
        return secureRequest(FavoriteApi::class.java).deleteFavoritePlace(favoritePlaceId)
    }
}
