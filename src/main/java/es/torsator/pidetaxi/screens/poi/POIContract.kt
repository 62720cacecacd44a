/*
 * Declares the two sides of the POI screen. The presenter is asked for one page of a company's
 * POIs, and the view is told either the paged response or a failure.
 */
package es.torsator.pidetaxi.screens.poi

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.POI

interface POIContract {

    interface Presenter {
        fun getPOI(companyId: String, page: Int)
    }

    interface View : BaseView {

        fun onGettingPOISuccess(poiPLaces: ListBaseResponse<List<POI>>)
        fun onGettingPOIFailed()
    }
}
