/*
 * Reads the bundled country list and matches the SIM's country code against it, falling back to
 * Spain when no match is found.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import android.telephony.TelephonyManager
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.entities.Countries
import es.torsator.pidetaxi.entities.Country

object CountriesUtil {

    fun getCountriesList(): Countries {

        val json = JSONUtils.loadJSONFromAsset(PideTaxiApp.context, R.raw.countries)
        // The list is read from the raw resource and parsed again on every call; !! throws if
        // loading returned null.
        return Gson().fromJson(json!!, Countries::class.java)
    }

    fun gettingCountryFromSim(context: Context): Country {
        var countryFromSim = Country()

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCodeFromSim: String? = telephonyManager.simCountryIso


        val countries = getCountriesList()

        countryCodeFromSim?.let { code ->
            for (country in countries.countries) {
                // Codes must match exactly, including case, and the first match wins.
                if (country.code == code) {
                    countryFromSim = country
                    break
                }
            }
        }


        // The fallback fields come from string resources, except code, which is fixed to "ES".
        if (countryFromSim.countryName == Constant.N_A) {
            countryFromSim.countryCode = context.getString(R.string.spanish_area_code)
            countryFromSim.countryName = context.getString(R.string.spain)
            countryFromSim.countryName_es = context.getString(R.string.spain)
            countryFromSim.code = "ES"
        }

        return countryFromSim
    }


}
