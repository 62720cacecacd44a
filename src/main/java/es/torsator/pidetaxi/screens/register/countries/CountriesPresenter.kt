/*
 * Supplies the country picker's list straight from CountriesUtil, without using the repository or
 * any view callback.
 */
package es.torsator.pidetaxi.screens.register.countries

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.Countries
import es.torsator.pidetaxi.utils.CountriesUtil

class CountriesPresenter : BasePresenterImpl<CountriesContract.View, CountriesRepo>(),
    CountriesContract.Presenter {

    override var repository: CountriesRepo = CountriesRepo()
    override fun getCountryList(): Countries {
        return CountriesUtil.getCountriesList()
    }
}
