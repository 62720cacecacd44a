/*
 * Shows a searchable country list and returns the chosen country to the caller. onCreate must
 * build the adapter before the search, because initSearch copies the adapter's current list as the
 * unfiltered source for every filter. Typing filters that copy by name prefix, ignoring case, and
 * uses the Spanish or English name depending on the app language; clearing the field loads a fresh
 * list from the presenter. Tapping a country turns it into JSON under the "country" key, sets it
 * as the result, hides the keyboard and finishes.
 */
package es.torsator.pidetaxi.screens.register.countries

import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.watchers.CustomTextWatcher
import es.torsator.pidetaxi.entities.Countries
import es.torsator.pidetaxi.entities.Country
import es.torsator.pidetaxi.enums.LanguagesSupported
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.register.countries.adapter.CountryAdapter
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.language.LangUtility

class CountriesActivity : BaseActivity<CountriesContract.View, CountriesPresenter>() {
    override var toolbarType: ToolbarType = ToolbarType.NONE
    override var mPresenter: CountriesPresenter = CountriesPresenter()
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var countryAdapter: CountryAdapter
    private lateinit var keyword: String
    /**
     * The adapter gets this listener; actionType is ignored, so any action on a row selects that
     * country.
     */
    private val onActionListener = object : OnActionListener<Country> {
        override fun onAction(data: Country, actionType: String) {
            val bundle = Bundle()
            // Gson turns the Country into a JSON string so it fits in the Bundle; the receiver
            // must parse it back with the Country class.
            bundle.putString("country", Gson().toJson(data, Country::class.java))
            setDataResult(bundle)
            hideKeyboard()
            finish()
        }
    }

    override fun getContentLayout(): Int
        = R.layout.activity_countries

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initAdapter()
        initSearch()
    }

    private fun initSearch() {
        val allCountryList = arrayListOf<Country>()
        // This copy is taken once, so later updateCountryList calls do not change what the search
        // runs over.
        allCountryList.addAll(countryAdapter.countryList)

        val editText: EditText = findViewById(R.id.searchEt)
        editText.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(text: String) {
                if (text.isNotEmpty()) {
                    keyword = text
                    // Match against the country name in the current app language
                    val listSearched: List<Country> = when (LangUtility.getLang()) {
                        LanguagesSupported.SPANISH.type -> {
                            // With ignoreCase set to true, typing "es" matches a name such as
                            // "España" and also "ESPAÑA".
                            allCountryList.filter { it.countryName_es.startsWith(keyword, true) }
                        }
                        LanguagesSupported.ENGLISH.type -> {
                            allCountryList.filter { it.countryName.startsWith(keyword, true) }
                        }
                        else -> {
                            allCountryList.filter { it.countryName_es.startsWith(keyword, true) }
                        }
                    }
                    countryAdapter.updateCountryList(listSearched)
                } else {
                    // Empty text rebuilds the full list from the presenter instead of reusing
                    // allCountryList.
                    countryAdapter.updateCountryList(initCountryList().countries)
                }
            }
        })
    }

    private fun initAdapter() {
        countryAdapter = CountryAdapter(countryList = initCountryList().countries, onActionListener)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.countriesRv).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.countriesRv).adapter = countryAdapter
    }

    private fun initCountryList(): Countries {
        return mPresenter.getCountryList()
    }
}
