/*
 * Turns a company lookup from the view into a repository call and sends the result back to the
 * attached view. A loading indicator brackets the request.
 */
package es.torsator.pidetaxi.modules.companies

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CompanyResponse

class CompaniesPresenter: BasePresenterImpl<CompaniesContract.View, CompaniesRepo>(), CompaniesContract.Presenter {

    override var repository: CompaniesRepo = CompaniesRepo()

    override fun getCompany(latitude: Double, longitude: Double, companyId:String?) {
        // Loading is shown before the request starts. Both callbacks hide it first, so the
        // indicator clears on success and on error alike.
        mView?.showLoading()
        repository.getCompany(
            latitude = latitude,
            longitude = longitude,
            companyId = companyId,
            object : ResultListener<CompanyResponse> {
                override fun onSuccess(data: CompanyResponse) {
                    mView?.hideLoading()
                    mView?.onGettingCompanySuccess(data)
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    // With a null error code, showError receives null. Otherwise the code is
                    // mapped to a message through BusinessError.getErrorMessage.
                    mView?.showError(businessError.errorCode?.run { BusinessError.getErrorMessage(this) })
                }

            })
    }
}
