/*
 * Turns the screen's activate and resend requests into repository calls, showing loading before
 * each one and hiding it on both outcomes before reporting the result to the view.
 */
package es.torsator.pidetaxi.screens.activation.sms

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.LoginResponse

class SMSActivationPresenter :
    BasePresenterImpl<SMSActivationContract.View, SMSActivationRepo>(),
    SMSActivationContract.Presenter {

    override var repository: SMSActivationRepo = SMSActivationRepo()

    override fun activate(code: String, email: String) {
        // Every view call goes through mView?, so when mView is null the loading state and results
        // are skipped.
        mView?.showLoading()
        repository.activate(code, email, object : ResultListener<LoginResponse> {

            override fun onSuccess(data: LoginResponse) {
                mView?.hideLoading()
                mView?.onActivationSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onActivationError(businessError)
            }
        })
    }

    override fun resendActivationCode(email: String) {
        mView?.showLoading()
        repository.resendActivationCode(email, object : ResultListener<BaseResponse> {

            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onResendActivationCodeSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // Resend failures reuse onActivationError, so they get the same handling as failed
                // activations, including the email-method dialog.
                mView?.onActivationError(businessError)
            }
        })
    }
}
