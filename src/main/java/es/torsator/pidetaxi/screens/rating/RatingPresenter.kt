/*
 * Submits ratings through RatingRepo, showing loading on the view until the callback arrives. It
 * also keeps the last-unrated-trip record in LocalStorage. saveTripData sets the flag, the id and
 * the name, and clearRatingData resets all three.
 */
package es.torsator.pidetaxi.screens.rating

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.RateRequest
import es.torsator.pidetaxi.storage.LocalStorage

class RatingPresenter : BasePresenterImpl<RatingContract.View, RatingRepo>(), RatingContract.Presenter {


    override var repository: RatingRepo = RatingRepo()

    override fun rateTrip(tripId: String, rateRequest: RateRequest) {
        mView?.showLoading()
        repository.rateTrip(tripId, rateRequest, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onRateTripSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // The message is looked up only when an error code exists, so showError receives
                // null otherwise.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }

    override fun saveTripData(tripId: String?, driverName: String?) {
        // Without a trip id nothing is written and any earlier record stays as it was.
        if (tripId == null) return
        LocalStorage.setLastTripNotRated(true)
        LocalStorage.saveLastTripId(tripId)
        if (driverName != null)
            LocalStorage.saveLastDriverName(driverName)
    }

    override fun clearRatingData() {
        LocalStorage.setLastTripNotRated(false)
        // Clearing writes empty strings rather than removing the stored values.
        LocalStorage.saveLastDriverName("")
        LocalStorage.saveLastTripId("")
    }

}
