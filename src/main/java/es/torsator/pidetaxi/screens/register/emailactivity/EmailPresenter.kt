/*
 * Passes email actions from the view to EmailRepo. Saving writes the email into the temporary
 * registration user. Verifying shows a loading indicator, hides it on either outcome, and then
 * forwards either the response or a mapped error message. Because mView is nullable, results that
 * arrive after the view has gone are dropped.
 */
package es.torsator.pidetaxi.screens.register.emailactivity

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.VerifyEmailResponse

class EmailPresenter() : BasePresenterImpl<EmailContract.EmailView, EmailRepo>(),
    EmailContract.EmailPresenter {

    private var lastEmail: String? = null
    override var repository = EmailRepo()
    override fun saveEmailInTempUser(email: String) {
        repository.saveEmailInTempUser(email)
    }

    override fun verifyEmail(email: String) {
        mView?.showLoading()
        lastEmail = email
        repository.verifyEmail(email, object : ResultListener<VerifyEmailResponse> {
            override fun onSuccess(verifyEmailResponse: VerifyEmailResponse) {
                mView?.hideLoading()
                mView?.onVerifyEmailSuccess(verifyEmailResponse)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // A null error code gives showError a null message.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }
}
