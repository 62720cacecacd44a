/*
 * Drives the add-tax-profile screen: each action shows the view's loading state, passes the
 * request to AddTaxProfileRepo, and hides loading before it reports success or an error. The view
 * is reached through the nullable mView, so replies that arrive while no view is attached are
 * dropped.
 */
package es.torsator.pidetaxi.screens.taxprofile.add

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TaxData

class AddTaxProfilePresenter : BasePresenterImpl<AddTaxProfileContract.View, AddTaxProfileRepo>(), AddTaxProfileContract.Presenter {

    override var repository: AddTaxProfileRepo = AddTaxProfileRepo()

    override fun addTaxProfile(taxData: TaxData) {
        mView?.showLoading()
        repository.addTaxProfile(taxData, object : ResultListener<TaxData>{
            override fun onSuccess(data: TaxData) {
                mView?.hideLoading()
                mView?.onAddTaxProfileSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // A message is looked up only when the error carries a code; an error without one
                // reaches showError as null.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        })
    }

    override fun searchTaxProfile(taxId: String, country: String) {
        mView?.showLoading()
        repository.searchTaxProfile(taxId, country, object : ResultListener<ResponseEntity<TaxData>>{
            override fun onSuccess(data: ResponseEntity<TaxData>) {
                mView?.hideLoading()
                // The entity is passed on as received, so a reply without one reaches the view as
                // null.
                mView?.onSearchTaxProfileSuccess(data.entity)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        })
    }
}
