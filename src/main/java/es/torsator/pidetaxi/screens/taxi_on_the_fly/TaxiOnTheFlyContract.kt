/*
 * Declares what the taxi-on-the-fly screen and its presenter expect of each other: the presenter
 * looks up companies for a location and answers through one of two view callbacks.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly

import android.os.Bundle
import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.SubscriberInfo

interface TaxiOnTheFlyContract {
    interface View: BaseView {
        /**
         * Called when the lookup returns no companies.
         */
        fun onGettingCompaniesFailed()
        fun onGettingCompaniesSuccess(companies: List<Company>)
    }

    interface Presenter {
        fun getCompanies(location: Location)
        fun getAddressFromBundle(bundle: Bundle?): Address?
        fun updateSubscriberInfoList(subscriberInfoList: MutableList<SubscriberInfo>?): MutableList<SubscriberInfo>
    }
}
