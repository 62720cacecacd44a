/*
 * Fetches a company through CompanyApiManager and loadNetwork, then unwraps the ResponseEntity.
 * The caller's ResultListener sees either the bare CompanyResponse or a BusinessError, never the
 * wrapper.
 */
package es.torsator.pidetaxi.modules.companies

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.CompanyApiManager

class CompaniesRepo: BaseRepo() {

    /**
     * The companyId may be null and is passed to CompanyApiManager.getCompany unchanged, together
     * with both coordinates.
     */
    fun getCompany(latitude: Double, longitude: Double, companyId:String?, resultListener: ResultListener<CompanyResponse>) {
        loadNetwork(
            CompanyApiManager.getCompany(latitude, longitude, companyId),
            object : ResponseCallback<ResponseEntity<CompanyResponse>>() {
                override fun onSuccess(data: ResponseEntity<CompanyResponse>) {
                    // A successful reply with a null entity reaches onError.
                    data.entity?.run {
                        resultListener.onSuccess(this)
                    } ?: resultListener.onError(BusinessError())

                }

                // Failures reported by loadNetwork are forwarded to the listener as the same
                // BusinessError instance, without being wrapped or mapped.
                override fun onFailed(businessError: BusinessError) = resultListener.onError(businessError)
            }
        )
    }
}
