/*
 * Pairs the screen with its presenter: the view asks to save a profile or look one up by tax id
 * and country, and the presenter answers through the success callbacks.
 */
package es.torsator.pidetaxi.screens.taxprofile.add

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.TaxData

interface AddTaxProfileContract {

    interface View : BaseView {
        fun onAddTaxProfileSuccess()
        fun onSearchTaxProfileSuccess(taxData: TaxData?)
    }

    interface Presenter {
        fun addTaxProfile(taxData: TaxData)
        fun searchTaxProfile(taxId: String, country: String)
    }
}
