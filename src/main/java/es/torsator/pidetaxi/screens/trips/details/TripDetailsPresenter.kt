/*
 * Loads trip details through TripDetailsRepo, showing loading on the view and hiding it on either
 * outcome, then passes successful data to the view. Errors lead to no further view call. Every
 * view call goes through the nullable mView, so it is skipped when no view is attached.
 */
package es.torsator.pidetaxi.screens.trips.details

import android.util.Log
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.TripDetails

class TripDetailsPresenter(
) : BasePresenterImpl<TripDetailsContract.View, TripDetailsRepo>(),
    TripDetailsContract.Presenter {

    val TAG = "TripDetailsPresenter"

    override var repository: TripDetailsRepo = TripDetailsRepo()

    override fun getTripDetails(tripId: String) {
        mView?.showLoading()

        repository.getTripDetails(tripId, object : ResultListener<TripDetails> {
            override fun onSuccess(data: TripDetails) {
                Log.d(TAG, ">>> GetTripDetails data => $data")
                mView?.hideLoading()
                mView?.onGettingTripDetailsSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
            }
        })
    }

    override fun isInvoiceResourceFound(tripDetails: TripDetails): Boolean {
        // True when any resource has type exactly "invoice"; an empty resource list gives false.
        val invoiceResource = tripDetails.resources.find { it.resourceType == "invoice" }

        return invoiceResource != null
    }
}
