/*
 * Fetches a page of points of interest by handing the request built by PlacesApiManager to the
 * base repository's loadNetwork, then unwraps the response for a ResultListener. A successful
 * response passes its entity on, and a network failure forwards its BusinessError unchanged, so
 * callers only ever deal with onSuccess or onError.
 */
package es.torsator.pidetaxi.screens.poi

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.POI
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.PlacesApiManager

class POIRepo : BaseRepo() {

    fun getPOI(companyId: String, page: Int,
               resultListener: ResultListener<ListBaseResponse<List<POI>>>) {

        // companyId and page go straight into the request; no checks on them happen here.
        loadNetwork(PlacesApiManager.getPOI(companyId, page),
            object : ResponseCallback<ResponseEntity<ListBaseResponse<List<POI>>>>() {

            override fun onSuccess(data: ResponseEntity<ListBaseResponse<List<POI>>>) {
                // A success response with a null entity reaches onError.
                data.entity?.let {
                    resultListener.onSuccess(it)
                } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

}
