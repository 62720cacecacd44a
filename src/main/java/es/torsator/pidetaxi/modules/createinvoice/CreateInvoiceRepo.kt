/*
 * Posts an invoice request for a trip through TripsApiManager and loadNetwork, then unwraps the
 * ResponseEntity. The listener receives either the CreateInvoiceResponse or a BusinessError.
 */
package es.torsator.pidetaxi.modules.createinvoice

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CreateInvoiceRequest
import es.torsator.pidetaxi.entities.CreateInvoiceResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.TripsApiManager

class CreateInvoiceRepo: BaseRepo() {

    /**
     * The request is passed to TripsApiManager.createInvoice exactly as given. Filling it in,
     * including any tax fields, is up to the caller.
     */
    fun createInvoice(tripId: String, createInvoiceRequest: CreateInvoiceRequest, resultListener: ResultListener<CreateInvoiceResponse>) {
        loadNetwork(
            TripsApiManager.createInvoice(tripId, createInvoiceRequest),
            object : ResponseCallback<ResponseEntity<CreateInvoiceResponse>>() {
                override fun onSuccess(data: ResponseEntity<CreateInvoiceResponse>) {
                    // A successful reply without an entity reaches onError.
                    data.entity?.run {
                        resultListener.onSuccess(this)
                    } ?: resultListener.onError(BusinessError())

                }

                // Failures from loadNetwork reach the listener as the same BusinessError instance,
                // with no wrapping or mapping.
                override fun onFailed(businessError: BusinessError) = resultListener.onError(businessError)
            }
        )
    }
}
