/*
 * View extends BaseView with one callback, showTripInfoAndTracking; Presenter declares no methods.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.base.BaseView

interface TrackingContract  {

    interface View : BaseView {
        fun showTripInfoAndTracking()
    }

    interface Presenter {}
}
