/*
 * Sends a change-password request through ChangePasswordRepo and passes the outcome to the view.
 * Loading is shown before the call and hidden first in both the success and the error callback.
 * The view is reached through the nullable mView, so while it is null the results are silently
 * skipped.
 */
package es.torsator.pidetaxi.screens.changepassword

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ChangePasswordRequest

class ChangePasswordPresenter : BasePresenterImpl<ChangePasswordContract.View, ChangePasswordRepo>(),
    ChangePasswordContract.Presenter {

    override var repository: ChangePasswordRepo = ChangePasswordRepo()

    override fun setNewPassword(changePasswordRequest: ChangePasswordRequest) {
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
