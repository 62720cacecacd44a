/*
 * Fetches companies near a coordinate: it builds the request through CompanyApiManager, runs it
 * with the base class's loadNetwork, and passes the unwrapped entity of the response to the
 * presenter's ResultListener.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CompaniesResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.CompanyApiManager

class TaxiOnTheFlyRepo : BaseRepo() {


    fun getCompanies(latitude: Double, longitude: Double, resultListener: ResultListener<CompaniesResponse>) {
        val call = CompanyApiManager.getCompanies(latitude = latitude, longitude = longitude)
        loadNetwork(call, object : ResponseCallback<ResponseEntity<CompaniesResponse>>() {
            // When the response carries no entity, onError runs, so the presenter's loading
            // indicator is still hidden.
            override fun onSuccess(data: ResponseEntity<CompaniesResponse>) {
                data.entity?.let {
                    resultListener.onSuccess(it)
                } ?: resultListener.onError(BusinessError())
            }

            // A network or business failure is passed on with its BusinessError unchanged, so the
            // presenter shows that error's errorMessage.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
