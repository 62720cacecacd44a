/*
 * Pairs a marker view interface with a presenter that supplies the country list.
 */
package es.torsator.pidetaxi.screens.taxprofile.add.country

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Countries

interface TaxProfileCountryContract {
    interface View: BaseView
    interface Presenter{
        fun getCountryList(): Countries
    }
}
