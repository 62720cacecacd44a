/*
 * Turns the activity's two requests into repository calls and maps their outcomes back to the
 * view. Each call shows loading first and hides it on both the success and error paths before
 * notifying the view. Every view call goes through mView?., so if mView is null when a result
 * arrives, nothing happens. Errors become a message via BusinessError.getErrorMessage.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email.verify

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberEmailLinkRequest
import es.torsator.pidetaxi.entities.SubscriberEmailVerificationRequest

class SubscriberEmailVerificationPresenter :
    BasePresenterImpl<SubscriberEmailVerificationContract.View, SubscriberEmailVerificationRepo>(),
    SubscriberEmailVerificationContract.Presenter {
    override var repository = SubscriberEmailVerificationRepo()
    override fun requestSubscriberEmailLink(subscriberEmail: String) {
        mView?.showLoading()
        val request = SubscriberEmailLinkRequest()
        // The resend request carries only the email, set in mailToLink, the same field the
        // verification request uses.
        request.mailToLink = subscriberEmail
        repository.requestSubscriberEmailRequest(
            request,
            object : ResultListener<ResponseEntity<BaseResponse>> {
                override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                    mView?.hideLoading()
                    mView?.onSubscriberEmailRequestLinkSuccess()
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    // When errorCode is null, showError receives null instead of a message;
                    // otherwise the code is mapped through BusinessError.getErrorMessage.
                    mView?.showError(businessError.errorCode?.let {
                        BusinessError.getErrorMessage(
                            it
                        )
                    })
                }

            })
    }

    /**
     * The request built by the activity is passed to the repository unchanged.
     */
    override fun verifySubscriberEmailActivationCode(subscriberEmailVerificationRequest: SubscriberEmailVerificationRequest) {
        mView?.showLoading()
        repository.verifySubscriberEmail(
            subscriberEmailVerificationRequest,
            object : ResultListener<ResponseEntity<BaseResponse>> {
                override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                    mView?.hideLoading()
                    // This is the only path that leads the activity to finish with result 10001.
                    mView?.onSubscriberEmailVerificationSuccess()
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    mView?.showError(businessError.errorCode?.let {
                        BusinessError.getErrorMessage(
                            it
                        )
                    })
                }

            })
    }

}
