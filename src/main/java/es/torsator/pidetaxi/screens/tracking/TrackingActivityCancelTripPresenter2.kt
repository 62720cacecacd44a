/*
 * Each read of this top-level property builds a new, separate CancelTripPresenter.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.modules.canceltrip.CancelTripPresenter

val trackingActivityCancelTripPresenter
    get():CancelTripPresenter {
       return CancelTripPresenter()
    }
