/*
 * Loads the unactivated subscriber accounts for an email through ActivateSubscriberAccountRepo and
 * forwards the outcome to the attached view. The view gets a loading indicator while the
 * repository works. It then gets either the account list or an error message.
 */
package es.torsator.pidetaxi.screens.subscriber.activate

import android.util.Log
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.SubscriberDataAccount

class ActivateSubscriberAccountPresenter: BasePresenterImpl<ActivateSubscriberAccountContract.View, ActivateSubscriberAccountRepo>(),
ActivateSubscriberAccountContract.Presenter{
    private var TAG = "ActivateSUbscriberAccountPresenter"

    private var mRepo: ActivateSubscriberAccountRepo = ActivateSubscriberAccountRepo()

    /**
     * Backed by mRepo so a different repository instance can be assigned, and
     * getUnActivatedAccounts always goes through this property.
     */
    override var repository: ActivateSubscriberAccountRepo
        get() = mRepo
        set(value) {mRepo = value}

    override fun getUnActivatedAccounts(email: String) {
        // mView is nullable, so no view calls are made if no view is attached when the call starts
        // or when the callback returns.
        mView?.showLoading()
        Log.d(TAG, " >>> get Unactivated SUBSCRIBERS - email ${email}")

        repository.getUnactivatedSubscribers(email, object :
            ResultListener<List<SubscriberDataAccount>> {
            override fun onSuccess(data: List<SubscriberDataAccount>) {
                // Both callbacks hide the loading indicator before anything else, so it never
                // stays up after a response.
                mView?.hideLoading()
                mView?.onGettingUnactivatedSubscriberAccountsSuccessful(data)
            }

            override fun onError(businessError: BusinessError) {
                Log.d(TAG, ">>> onError - $businessError")
                mView?.hideLoading()
                // A null errorCode skips the message lookup, so showError receives null.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        })
    }


}
