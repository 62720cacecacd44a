/*
 * Drives the tax-profile list screen. Each action shows a loading indicator, calls the repository,
 * and hides the indicator on either callback before updating the view. A non-empty list is handed
 * over as a mutable copy with the empty state hidden. An empty list shows the empty-state view
 * instead. Errors become a message through BusinessError.getErrorMessage when an error code is
 * present. While mView is null, every view update is skipped by the safe calls.
 */
package es.torsator.pidetaxi.screens.taxprofile.listing

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.TaxData

class TaxProfileListPresenter : BasePresenterImpl<TaxProfileListContract.View, TaxProfileListRepo>(),
    TaxProfileListContract.Presenter {

    override var repository = TaxProfileListRepo()

    override fun getTaxProfileList() {
        mView?.showLoading()
        repository.getTaxProfileList(object : ResultListener<List<TaxData>> {
            override fun onSuccess(data: List<TaxData>) {
                mView?.hideLoading()
                // An empty list counts as success, not an error: only the empty state is shown,
                // and the list view is left untouched.
                if (data.isNotEmpty()) {
                    mView?.hideEmptyState()
                    mView?.showTaxProfileList(data.toMutableList())
                } else {
                    mView?.showEmptyStateView()
                }
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // With a null errorCode, showError receives null rather than a mapped message.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }

    override fun deleteTaxProfile(taxId: String, country: String) {
        mView?.showLoading()
        repository.deleteTaxProfile(taxId, country, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                // The view is only told that deletion finished; this presenter does not reload the
                // list itself, so any refresh through getTaxProfileList is up to the view.
                mView?.onDeleteTaxProfileSuccess()
            }

            override fun onError(businessError: BusinessError
            ) {
                mView?.hideLoading()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }
}
