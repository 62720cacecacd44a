/*
 * Builds an invoice request from optional tax data and sends it for a trip through the repository.
 * The returned service id goes to the attached view, with loading calls around the request.
 */
package es.torsator.pidetaxi.modules.createinvoice

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CreateInvoiceRequest
import es.torsator.pidetaxi.entities.CreateInvoiceResponse
import es.torsator.pidetaxi.entities.TaxData

class CreateInvoicePresenter: BasePresenterImpl<CreateInvoiceContract.View, CreateInvoiceRepo>(), CreateInvoiceContract.Presenter {

    override var repository: CreateInvoiceRepo = CreateInvoiceRepo()

    override fun createInvoice(tripId: String, taxData: TaxData?) {
        mView?.showLoading()
        // Starts from a default request. When taxData is null, the request is sent without taxId
        // or country being set.
        var createInvoiceRequest = CreateInvoiceRequest()
        taxData?.run {
            // Only taxId and country are copied from taxData. Any other TaxData fields do not
            // reach the request.
            createInvoiceRequest.taxId = taxId
            createInvoiceRequest.country = country
        }
        repository.createInvoice(tripId, createInvoiceRequest, object : ResultListener<CreateInvoiceResponse> {
            override fun onSuccess(data: CreateInvoiceResponse) {
                mView?.hideLoading()
                // serviceId is nullable and is passed on as is, so the view must handle a null id.
                mView?.onCreatingInvoiceSuccess(data.serviceId)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
            }

        })
    }
}
