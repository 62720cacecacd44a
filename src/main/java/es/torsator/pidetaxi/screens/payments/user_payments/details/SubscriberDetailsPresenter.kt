/*
 * Presenter for the subscriber details screen; it only supplies its own repository instance and
 * adds no behaviour.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.details

import es.torsator.pidetaxi.base.BasePresenterImpl

class SubscriberDetailsPresenter: BasePresenterImpl<SubscriberDetailsContract.View, SubscriberDetailsRepo>(), SubscriberDetailsContract.Presenter {


    override var repository = SubscriberDetailsRepo()

}
