/*
 * Sends favourite-place requests through FavoriteApiManager and keeps the favourite list stored on
 * the user in LocalStorage. Each network method builds the call, wraps the listener in the
 * matching callback and hands both to loadNetwork. Each local method reads the user, changes its
 * favoritePlaces and saves the user back. The presenter calls these local methods only after the
 * server confirms the change.
 */
package es.torsator.pidetaxi.modules.favorite

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest
import es.torsator.pidetaxi.network.manager.FavoriteApiManager
import es.torsator.pidetaxi.storage.LocalStorage

class FavoriteRepo: BaseRepo() {

    fun createFavorite(favoritePlaceRequest: FavoritePlaceRequest, resultListener: ResultListener<FavoritePlace>){
        val call = FavoriteApiManager.createFavoritePlace(favoritePlaceRequest)
        val responseCallback = FavoriteCreateCallback(resultListener)
        loadNetwork(call, responseCallback)
    }

    fun updateFavorite(favoritePlaceId: String, favoritePlace: FavoritePlace, resultListener: ResultListener<BaseResponse>){
        val call = FavoriteApiManager.updateFavoritePlace(favoritePlaceId, favoritePlace)
        val responseCallback = FavoriteUpdateCallback(resultListener)
        loadNetwork(call, responseCallback)
    }

    fun deleteFavorite(favoriteId: String, resultListener: ResultListener<BaseResponse>){
        val call = FavoriteApiManager.deleteFavoritePlace(favoriteId)
        val responseCallback = FavoriteDeleteCallback(resultListener)
        loadNetwork(call, responseCallback)
    }

    fun getFavoritePlaces(): List<FavoritePlace>{
        val user = LocalStorage.getUser()
        // With no stored user or no list, a new empty list is returned.
        return user?.favoritePlaces ?: ArrayList()
    }

    fun addFavoritePlaceToLocalList(favoritePlace: FavoritePlace){
        val user = LocalStorage.getUser()
        val favoritePlaces = user?.favoritePlaces ?: ArrayList()
        favoritePlaces.add(favoritePlace)
        
        user?.favoritePlaces = favoritePlaces
        LocalStorage.saveUser(user)
    }

    fun updateFavoritePlaceInLocalList(favoritePlace: FavoritePlace){
        val user = LocalStorage.getUser()
        val favoritePlaces = user?.favoritePlaces

        favoritePlaces?.forEach{
            // Only the name is updated, on every entry whose id matches; an unknown id leaves the
            // list unchanged, but the user is still saved.
            if(it.id == favoritePlace.id) it.name = favoritePlace.name
        }

        user?.favoritePlaces = favoritePlaces
        LocalStorage.saveUser(user)
    }

    fun deleteFavoritePlaceFromLocalList(favoritePlace: FavoritePlace){
        val user = LocalStorage.getUser()
        val favoritePlaces = user?.favoritePlaces

        if (favoritePlaces != null) {
            // Removes the first entry whose id matches and then stops, so the shifted indices
            // after removeAt are never read; for ids [a, b, c] and b, the result is [a, c].
            for (index in 0 until favoritePlaces.size) {
                if( favoritePlaces[index].id == favoritePlace.id ) {
                    favoritePlaces.removeAt(index)
                    break
                }
            }
        }

        user?.favoritePlaces = favoritePlaces
        LocalStorage.saveUser(user)
    }

    fun isReachedMaxNumOfFavoritePlaces(): Boolean{
        val user = LocalStorage.getUser()
        // With no user or no list, the limit counts as not reached; 4 places gives false and 5
        // gives true.
        val favoritePlaces = user?.favoritePlaces

        // A user may keep at most 5 favourite places
        return favoritePlaces != null && favoritePlaces.size >= 5
    }
}
