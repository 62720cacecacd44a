/*
 * Drives the favourite-places screen. Each create, update or delete shows loading, starts the
 * request through FavoriteRepo, and when the listener fires, hides loading and either reports
 * success or shows an error. On success the stored list is changed before the view is told, so a
 * view that rereads getFavoritePlaces in its success callback sees the new state. Reads of the
 * list and of the limit go straight to the repository. Every view call is skipped while mView is
 * null.
 */
package es.torsator.pidetaxi.modules.favorite

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.FavoritePlaceRequest

class FavoritePresenter: BasePresenterImpl<FavoriteContract.View, FavoriteRepo>(), FavoriteContract.Presenter{

    /**
     * Each presenter creates its own FavoriteRepo, which holds no list of its own and reads and
     * writes the stored user.
     */
    override var repository: FavoriteRepo = FavoriteRepo()

    override fun createFavorite(favoritePlaceRequest: FavoritePlaceRequest){
        mView?.showLoading()
        repository.createFavorite(favoritePlaceRequest, object : ResultListener<FavoritePlace> {
            override fun onSuccess(data: FavoritePlace) {
                repository.addFavoritePlaceToLocalList(data)
                mView?.hideLoading()
                mView?.onCreateFavoriteSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // Any non-null error code is shown as the message for that code; a null code
                // passes null to showError.
                mView?.showError(
                    businessError.errorCode?.let { BusinessError.getErrorMessage(it) }
                )
            }
        })
    }

    override fun updateFavorite(favoritePlaceId: String, favoritePlace: FavoritePlace){
        mView?.showLoading()
        repository.updateFavorite(favoritePlaceId, favoritePlace, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                // Only the name is copied into the stored entry with the same id; the repository
                // ignores the other fields.
                repository.updateFavoritePlaceInLocalList(favoritePlace)
                mView?.hideLoading()
                mView?.onUpdateFavoriteSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showError(
                    businessError.errorCode?.let { BusinessError.getErrorMessage(it) }
                )
            }
        } )
    }

    override fun deleteFavorite(favoritePlace: FavoritePlace){
        mView?.showLoading()
        // The place must carry an id; a null id makes the !! throw before any request is made.
        repository.deleteFavorite(favoritePlace.id!!, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                repository.deleteFavoritePlaceFromLocalList(favoritePlace)
                mView?.hideLoading()
                mView?.onDeleteFavoriteSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showError(
                    businessError.errorCode?.let { BusinessError.getErrorMessage(it) }
                )
            }
        })
    }

    override fun getFavoritePlaces(): List<FavoritePlace>{
        return repository.getFavoritePlaces()
    }

    override fun isReachedMaxNumOfFavoritePlaces(): Boolean{
        return repository.isReachedMaxNumOfFavoritePlaces()
    }
}
