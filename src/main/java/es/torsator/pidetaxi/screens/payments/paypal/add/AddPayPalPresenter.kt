/*
 * Presenter with no behaviour of its own that only supplies its base class with a repository.
 */
package es.torsator.pidetaxi.screens.payments.paypal.add

import es.torsator.pidetaxi.base.BasePresenterImpl

class AddPayPalPresenter: BasePresenterImpl<AddPayPalContract.View, AddPayPalRepo>(), AddPayPalContract.Presenter {

    override var repository: AddPayPalRepo = AddPayPalRepo()

}
