/*
 * Fetches companies near a coordinate from CompanyApiManager through BaseRepo.loadNetwork. It
 * converts the response wrapper into a ResultListener outcome, so callers see either the unwrapped
 * CompaniesResponse or a BusinessError.
 */
package es.torsator.pidetaxi.screens.taxionthefly

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CompaniesResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.CompanyApiManager

class TaxiOnTheFlyRepo : BaseRepo() {

    /**
     * Both filter flags default to false, so callers that want them, such as the presenter, must
     * pass true explicitly.
     */
    fun getCompanies(
        latitude: Double,
        longitude: Double,
        onlyWithActiveSubscribers: Boolean = false,
        taxiOnTheFly: Boolean = false,
        resultListener: ResultListener<CompaniesResponse>
    ) {
        loadNetwork(
            CompanyApiManager.getCompanies(
                latitude,
                longitude,
                onlyWithActiveSubscribers,
                taxiOnTheFly
            ),
            object :
                ResponseCallback<ResponseEntity<CompaniesResponse>>() {
                override fun onSuccess(data: ResponseEntity<CompaniesResponse>) {
                    // A response with a null entity reaches onError.
                    data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
                }

                // Network failures are forwarded with their original BusinessError, unlike the
                // null-entity case, which builds a new empty BusinessError.
                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }

            })
    }
}
