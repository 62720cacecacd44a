/*
 * Loads one page of points of interest for a company through POIRepo and turns the outcome into
 * view calls. A loading indicator is shown before the request and hidden on either outcome. A
 * non-empty result goes to the view as success, while an empty one shows the empty state instead.
 * An error reports the failure and then shows a message. Every view call is skipped when no view
 * is attached.
 */
package es.torsator.pidetaxi.screens.poi

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.POI

class POIPresenter : BasePresenterImpl<POIContract.View, POIRepo>(), POIContract.Presenter {

    override var repository: POIRepo = POIRepo()

    override fun getPOI(companyId: String, page: Int) {
        mView?.showLoading()
        repository.getPOI(companyId, page, object : ResultListener<ListBaseResponse<List<POI>>> {
            override fun onSuccess(data: ListBaseResponse<List<POI>>) {
                mView?.hideLoading()
                data.let {
                    // An empty result is never reported as success, so onGettingPOISuccess always
                    // receives at least one POI.
                    if (it.result.isNotEmpty()) {
                        mView?.onGettingPOISuccess(data)
                    } else {
                        mView?.showEmptyStateView()
                    }
                }
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onGettingPOIFailed()
                // The message is null when the error carries no code.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }

}
