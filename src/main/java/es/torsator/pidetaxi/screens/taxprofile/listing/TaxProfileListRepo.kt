/*
 * Runs the tax-profile requests built by TaxProfileApiManager through loadNetwork and turns
 * ResponseCallback outcomes into ResultListener calls for the presenter. The list call unwraps the
 * entity from its ResponseEntity envelope, while the delete call passes the whole BaseResponse
 * through. Network failures are forwarded unchanged. A missing entity becomes a new BusinessError
 * built with no arguments, so its errorCode is whatever that constructor leaves.
 */
package es.torsator.pidetaxi.screens.taxprofile.listing

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.network.manager.TaxProfileApiManager

class TaxProfileListRepo : BaseRepo() {

    /**
     * Success is relayed only when the response carries an entity; otherwise onError is.
     */
    fun getTaxProfileList(resultListener: ResultListener<List<TaxData>>) {
        // The request is built here, and how it is executed is left to loadNetwork.
        loadNetwork(TaxProfileApiManager.getTaxProfileList(),
            object : ResponseCallback<ResponseEntity<List<TaxData>>>() {
                override fun onSuccess(data: ResponseEntity<List<TaxData>>) {
                    // With a null entity the listener gets onError.
                    data.entity?.let {
                        // An empty list is still a non-null entity, so it arrives here and the
                        // presenter then shows its empty state.
                        resultListener.onSuccess(it)
                    } ?: resultListener.onError(BusinessError())
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })

    }

    /**
     * The response body is not checked: any onSuccess from loadNetwork is relayed as a completed
     * deletion, and the presenter then calls onDeleteTaxProfileSuccess.
     */
    fun deleteTaxProfile(taxId: String, country: String, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(TaxProfileApiManager.deleteTaxProfile(taxId, country), object :
            ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }
}
