/*
 * Runs the tax-profile network calls from TaxProfileApiManager through BaseRepo.loadNetwork and
 * turns each ResponseCallback outcome into a call on the presenter's ResultListener. Adding
 * unwraps the response to its TaxData, while searching passes the whole ResponseEntity on.
 */
package es.torsator.pidetaxi.screens.taxprofile.add

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.network.manager.TaxProfileApiManager

class AddTaxProfileRepo : BaseRepo() {

    /**
     * When the response has no entity, onError is called, so the presenter's loading indicator is
     * still hidden.
     */
    fun addTaxProfile(taxData: TaxData, resultListener: ResultListener<TaxData>){
        loadNetwork(TaxProfileApiManager.addTaxProfile(taxData), object : ResponseCallback<ResponseEntity<TaxData>>(){
            override fun onSuccess(data: ResponseEntity<TaxData>) {
                // The elvis branch runs only when entity is null, because onSuccess returns Unit
                // and so let never yields null; the listener therefore hears exactly once.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }

    fun searchTaxProfile(taxId: String, country: String, resultListener: ResultListener<ResponseEntity<TaxData>>){
        loadNetwork(TaxProfileApiManager.searchTaxProfile(taxId, country), object : ResponseCallback<ResponseEntity<TaxData>>(){
            override fun onSuccess(data: ResponseEntity<TaxData>) {
                // The entity is not checked here: the presenter receives the wrapper and passes
                // its possibly null entity to the view.
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }
}
