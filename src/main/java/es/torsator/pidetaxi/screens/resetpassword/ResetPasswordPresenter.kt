/*
 * Runs the reset request for the screen. It shows loading, then asks the repository to reset the
 * password. On either outcome it hides loading before forwarding success or the business error to
 * the view.
 */
package es.torsator.pidetaxi.screens.resetpassword

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse

class ResetPasswordPresenter : BasePresenterImpl<ResetPasswordContract.View, ResetPasswordRepo>()
    , ResetPasswordContract.Presenter {

    override var repository: ResetPasswordRepo = ResetPasswordRepo()

    private var lastEmail : String? = null
    //region Contract PRESENTER
    override fun resetPassword(email: String) {
        // Every view update uses a safe call, so each one is skipped when mView is null.
        mView?.showLoading()
        lastEmail = email
        repository.resetPassword(email, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onResetingPasswordSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onActivationError(businessError)
            }
        })
    }
    //endregion

}
