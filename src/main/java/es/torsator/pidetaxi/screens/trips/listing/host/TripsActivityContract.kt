package es.torsator.pidetaxi.screens.trips.listing.host

import es.torsator.pidetaxi.base.BaseView

/**
 * Contract that declares the only allowed interactions between the View (XML/Code in Activity)
 * and the Presenter, which is declared as nested interface in this class.
 */
interface TripsActivityContract {

    interface View : BaseView
    /**
     * The Presenter declares no operations of its own.
     */
    interface Presenter
}
