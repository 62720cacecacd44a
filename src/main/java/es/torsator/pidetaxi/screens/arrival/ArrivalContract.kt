/*
 * Declares the empty view and presenter contracts for the arrival screen.
 */
package es.torsator.pidetaxi.screens.arrival

import es.torsator.pidetaxi.base.BaseView

interface ArrivalContract {
    interface View : BaseView {
    }

    interface Presenter {
    }
}
