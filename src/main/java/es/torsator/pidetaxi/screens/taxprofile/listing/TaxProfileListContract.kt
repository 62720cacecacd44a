/*
 * Defines the list screen's contract. The presenter loads or deletes profiles, and it reports back
 * through showTaxProfileList or onDeleteTaxProfileSuccess on the view.
 */
package es.torsator.pidetaxi.screens.taxprofile.listing

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.TaxData

interface TaxProfileListContract {

    interface View : BaseView {
        fun showTaxProfileList(userPayments: MutableList<TaxData>)
        fun onDeleteTaxProfileSuccess()
    }

    interface Presenter {
        fun getTaxProfileList()
        fun deleteTaxProfile(taxId: String, country: String)
    }
}
