/*
 * Presenter for the arrival screen whose only addition is a new ArrivalRepo as its repository.
 */
package es.torsator.pidetaxi.screens.arrival

import es.torsator.pidetaxi.base.BasePresenterImpl

class ArrivalPresenter : BasePresenterImpl<ArrivalContract.View, ArrivalRepo>(),
    ArrivalContract.Presenter {
    override var repository: ArrivalRepo = ArrivalRepo()
}
