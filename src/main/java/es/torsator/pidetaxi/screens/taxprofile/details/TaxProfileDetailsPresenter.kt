/*
 * Presenter for the details screen. It adds no behaviour of its own and only binds a new
 * TaxProfileDetailsRepo as its repository.
 */
package es.torsator.pidetaxi.screens.taxprofile.details

import es.torsator.pidetaxi.base.BasePresenterImpl

class TaxProfileDetailsPresenter : BasePresenterImpl<TaxProfileDetailsContract.View, TaxProfileDetailsRepo>(), TaxProfileDetailsContract.Presenter {

    override var repository: TaxProfileDetailsRepo = TaxProfileDetailsRepo()

}
