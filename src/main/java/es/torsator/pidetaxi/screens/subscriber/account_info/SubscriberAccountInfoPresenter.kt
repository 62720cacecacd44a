/*
 * Turns a bundle's account JSON into a SubscriberDataAccount and builds an activation request from
 * it plus the PIN. It then runs the request through SubscriberAccountInfoRepo. Each outcome is
 * reported back to the view as a loading state, a success or an error message. Every view call
 * goes through mView?, so nothing is shown when no view is attached.
 */
package es.torsator.pidetaxi.screens.subscriber.account_info

import android.os.Bundle
import com.google.gson.Gson
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.utils.ErrorCode

class SubscriberAccountInfoPresenter :
    BasePresenterImpl<SubscriberAccountInfoContract.View, SubscriberAccountInfoRepo>(),
    SubscriberAccountInfoContract.Presenter {

    override var repository: SubscriberAccountInfoRepo = SubscriberAccountInfoRepo()

    override fun activateSubscriberAccount(activateSubscriberAccountRequest: ActivateSubscriberAccountRequest) {
        // Both the success and the error callbacks hide this loading indicator again, so it is
        // never left showing after a reply.
        mView?.showLoading()
        repository.activateSubscriberAccount(activateSubscriberAccountRequest, object : ResultListener<SubscriberDataAccount> {
            override fun onSuccess(data: SubscriberDataAccount) {
                mView?.hideLoading()
                mView?.onActivateSubscriberAccountSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // Error 4103 is shown with the message of code 111111
                val message = businessError.errorCode?.let {
                    if (it == ErrorCode.USER_INVALID_CREDENTIALS) BusinessError.getErrorMessage(ErrorCode.SUBSCRIBER_PIN_INCORRECT)
                    else BusinessError.getErrorMessage(it)
                }
                mView?.showError(message)
            }

        })
    }

    override fun createSubscriberAccountRequestModel(subscriberAccount: SubscriberDataAccount?, passwordActivation: String?): ActivateSubscriberAccountRequest? {
        // Stays null when subscriberAccount is null, and callers use that null to detect a missing
        // account.
        var item : ActivateSubscriberAccountRequest? = null

        subscriberAccount?.let {
            item = ActivateSubscriberAccountRequest().apply {
                subscriberId = it.subscriberId
                subscriberUserId = it.subscriberUserId
                email = it.email
                companyId = it.companyId
                // The PIN is copied as given, and an empty or null value is not rejected here.
                password = passwordActivation
            }
        }

        return item
    }

    override fun getSubscriberAccountFromBundle(bundle: Bundle?): SubscriberDataAccount? {

        // A missing bundle or key returns null without calling Gson.
        return bundle?.getString("subscriberAccount")?.run {
            Gson().fromJson(this, SubscriberDataAccount::class.java)
        }
    }
}
