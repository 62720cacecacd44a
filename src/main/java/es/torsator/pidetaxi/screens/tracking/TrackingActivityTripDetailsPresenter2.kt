/*
 * Every read returns a fresh TripDetailsPresenter, so callers never share one instance.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.screens.trips.details.TripDetailsPresenter

val trackingActivityTripDetailsPresenter: TripDetailsPresenter
    get(){
        return TripDetailsPresenter()

    }
