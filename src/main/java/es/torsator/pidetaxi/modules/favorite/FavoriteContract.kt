/*
 * Defines how the favourite-places screen and its presenter talk to each other. The presenter runs
 * the create, update and delete requests and reports each result back through the view's success
 * callbacks.
 */
package es.torsator.pidetaxi.modules.favorite

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest

interface FavoriteContract{
    interface View: BaseView{
        fun onCreateFavoriteSuccess(favoritePlace: FavoritePlace)
        /**
         * Update and delete success do nothing by default, so a view overrides only the ones it
         * uses; create success must be implemented.
         */
        fun onUpdateFavoriteSuccess(){}
        fun onDeleteFavoriteSuccess(){}
    }
    interface Presenter{
        fun createFavorite(favoritePlaceRequest: FavoritePlaceRequest)
        fun updateFavorite(favoritePlaceId: String, favoritePlace: FavoritePlace)
        fun deleteFavorite(favoritePlace: FavoritePlace)
        fun getFavoritePlaces(): List<FavoritePlace>
        fun isReachedMaxNumOfFavoritePlaces(): Boolean
    }
}
