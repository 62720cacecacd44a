/*
 * Presenter for the subscriber accounts contract, typed by its view and backed by its own
 * SubscriberAccountsRepo.
 */
package es.torsator.pidetaxi.screens.subscriber.accounts

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.SubscriberDataAccount

class SubscriberAccountsPresenter : BasePresenterImpl<SubscriberAccountsContract.View, SubscriberAccountsRepo>(), SubscriberAccountsContract.Presenter {
    /**
     * Each presenter instance creates its own repository, so none is shared between screens.
     */
    override var repository = SubscriberAccountsRepo()

    fun getUnActivatedAccounts(subscriberDatumAccounts: List<SubscriberDataAccount>) : List<SubscriberDataAccount> {
        var unactivatedAccounts = mutableListOf<SubscriberDataAccount>()

        return unactivatedAccounts
    }
}
