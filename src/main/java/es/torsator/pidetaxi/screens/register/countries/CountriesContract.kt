/*
 * Country picker contract: the presenter returns the Countries list, and the view adds nothing to
 * BaseView.
 */
package es.torsator.pidetaxi.screens.register.countries

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Countries

interface CountriesContract {
    interface Presenter {
        fun getCountryList(): Countries
    }

    interface View : BaseView
}
