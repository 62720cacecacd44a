/*
 * Adds nothing to BasePresenterImpl except a TrackingRepo instance as its repository.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.base.BasePresenterImpl

class TrackingPresenter : BasePresenterImpl<TrackingContract.View, TrackingRepo>(),
        TrackingContract.Presenter {

    override var repository = TrackingRepo()
}
