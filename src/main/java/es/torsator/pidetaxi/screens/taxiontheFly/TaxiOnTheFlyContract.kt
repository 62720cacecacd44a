/*
 * Declares the contract between the taxi-on-the-fly screen's presenter and view. The presenter
 * loads companies for a location and answers through the view's success or failure callback.
 */
package es.torsator.pidetaxi.screens.taxionthefly

import android.os.Bundle

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.SubscriberDataAccount

interface TaxiOnTheFlyContract {
    interface Presenter {
        fun getCompanies(location: Location)
        fun getAddressFromBundle(bundle: Bundle?): Address?
        fun updateSubscriberInfoList(subscriberInfoList: List<SubscriberDataAccount>?): List<SubscriberDataAccount>
    }

    interface View : BaseView {
        fun onGettingCompaniesSuccess(result: List<Company>)
        fun onGettingCompaniesFailed()
    }
}
