/*
 * Sits between the change-password screen and its repository: it shows a loader, starts the
 * request and maps the repository's two outcomes onto the view's callbacks, hiding the loader
 * first in each.
 */
package es.torsator.pidetaxi.screens.change_password

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ChangePasswordRequest

class ChangePasswordPresenter : BasePresenterImpl<ChangePasswordContract.View, ChangePasswordRepo>(), ChangePasswordContract.Presenter {

    override var repository: ChangePasswordRepo = ChangePasswordRepo()

    override fun setNewPassword(changePasswordRequest: ChangePasswordRequest) {

        // Every view call uses ?., so nothing is called while mView is null.
        mView?.showLoading()
        repository.changePassword(changePasswordRequest, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onPasswordChangedSuccessfully()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showInvalidPassword(businessError)
            }
        })
    }
}
