/*
 * Resends the activation email by delegating to EmailActivationRepo and passing the outcome to the
 * attached view. A loading indicator is shown before the request and hidden on either result,
 * before the success or error callback runs.
 */
package es.torsator.pidetaxi.screens.activation.email

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse

class EmailActivationPresenter : BasePresenterImpl<EmailActivationContract.View, EmailActivationRepo>(), EmailActivationContract.Presenter {

    override var repository: EmailActivationRepo = EmailActivationRepo()

    /**
     * Llama al servicio de reenvio de mail de activacion
     */
    override fun resendActivationEmail(email: String) {
        // mView is accessed with safe calls, so when no view is attached these calls and the
        // callbacks below do nothing.
        mView?.showLoading()
        repository.resendActivationEmail(email, object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onResendActivationEmailSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onActivationError(businessError)
            }
        })
    }

}
