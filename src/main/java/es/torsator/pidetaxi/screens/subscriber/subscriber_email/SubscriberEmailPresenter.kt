/*
 * Decides whether an email already belongs to activated subscriber data on the stored user; if it
 * does not, asks the backend to send a link. checkSubscriberUserEmails works locally in one call,
 * showing and hiding loading and then calling exactly one of two view callbacks.
 * requestSubscriberEmailLink goes through the repository, and loading stays visible until the
 * listener fires. mView is nullable and every call uses ?., so callbacks that arrive with no view
 * attached are dropped.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_email

import android.util.Log

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.SubscriberEmailLinkRequest
import es.torsator.pidetaxi.storage.LocalStorage

class SubscriberEmailPresenter :
    BasePresenterImpl<SubscriberEmailContract.View, SubscriberEmailRepo>(),
    SubscriberEmailContract.Presenter {
    override var repository: SubscriberEmailRepo = SubscriberEmailRepo()
    private var TAG = "SubscriberEmailPresenter"

    fun checkSubscriberUserEmails(email: String) {
        mView?.showLoading()
        Log.d(TAG, ">>> checkSubscriberUserEmails - $email")
        var userActivatedSubscriberData: List<SubscriberDataAccount>? =
            LocalStorage.getUser()?.subscriberData?.filter {
                it.email.equals(email, ignoreCase = true)
            }
        // Existe email
        if (userActivatedSubscriberData?.isNotEmpty() == true) {
            Log.d(
                TAG,
                ">>> checkSubscriberUserEmails - subscriberData != null && subscriberData.isNotEmpty()"
            )
            mView?.hideLoading()
            mView?.onEmailExists()
        }
        // No existe email
        else {
            Log.d(
                TAG,
                ">>> checkSubscriberUserEmails - !!!subscriberData != null && subscriberData.isNotEmpty()"
            )
            mView?.hideLoading()
            mView?.onEmailDoesntExist()
        }
    }

    override fun requestSubscriberEmailLink(subscriberEmail: String) {
        mView?.showLoading()
        val subscriberEmailLinkRequest = SubscriberEmailLinkRequest()
        // Only mailToLink is filled in on the request.
        subscriberEmailLinkRequest.mailToLink = subscriberEmail
        Log.d(TAG, ">>> requestSubscriberEmailRequest - $subscriberEmailLinkRequest")
        repository.requestSubscriberEmailRequest(subscriberEmailLinkRequest,
            object : ResultListener<ResponseEntity<BaseResponse>> {
                override fun onSuccess(data: ResponseEntity<BaseResponse>) {
                    mView?.hideLoading()
                    Log.d(TAG, ">>> requestSubscriberEmailRequest onSuccess- $data")
                    mView?.onSubscriberEmailRequestLinkSuccess()
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    Log.d(TAG, ">>> requestSubscriberEmailRequest onError-> $businessError")
                    Log.d(
                        TAG,
                        ">>> requestSubscriberEmailRequest onError-> ${businessError.errorCode}"
                    )
                    // Code 10001 goes to onAccountAlreadyLinked with the whole error. Every other
                    // code is mapped to a message by BusinessError.getErrorMessage.
                    if (businessError.errorCode != null && businessError.errorCode == 10001) {
                        Log.d(
                            TAG, ">>> requestSubscriberEmailRequest -> ${businessError.errorCode}"
                        )
                        mView?.onAccountAlreadyLinked(businessError)
                    } else {
                        // A null errorCode makes showError receive null.
                        mView?.showError(businessError.errorCode?.let {
                           BusinessError.getErrorMessage(it)
                        })
                    }
                }
            })
    }
}
