/*
 * Supplies the country list by reading the bundled countries raw resource as text and parsing it
 * with Gson into Countries. Each call reads and parses the resource again.
 */
package es.torsator.pidetaxi.screens.taxprofile.add.country

import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.Countries
import es.torsator.pidetaxi.utils.JSONUtils

class TaxProfileCountryPresenter : BasePresenterImpl<TaxProfileCountryContract.View, TaxProfileCountryRepo>(), TaxProfileCountryContract.Presenter {

    override var repository: TaxProfileCountryRepo = TaxProfileCountryRepo()

    override fun getCountryList(): Countries {
        val jsonStrigifiedCountryList = JSONUtils.loadJSONFromAsset(PideTaxiApp.context, R.raw.countries)
        // The !! throws a NullPointerException if the resource text could not be loaded.
        return Gson().fromJson(jsonStrigifiedCountryList!!, Countries::class.java)
    }
}
