package es.torsator.pidetaxi.screens.trips.listing.host

import es.torsator.pidetaxi.base.BasePresenterImpl

/**
 * Implementation of the Trips host Presenter, which is calling the View through the
 * contract interface.
 */
class TripsActivityPresenter(

) : BasePresenterImpl<TripsActivityContract.View, TripsActivityRepo>(),
    TripsActivityContract.Presenter {

    /**
     * Each presenter creates its own repository instance.
     */
    override var repository: TripsActivityRepo = TripsActivityRepo()
}
