/*
 * Shows a searchable list of countries for a tax profile and returns the chosen one to the caller.
 * The list comes from the presenter, which parses a bundled JSON resource. onCreate builds the
 * adapter before the search, because the search box filters against a snapshot of the adapter's
 * list. Tapping a row puts the country into the result bundle as JSON and closes the screen.
 */
package es.torsator.pidetaxi.screens.taxprofile.add.country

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
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.register.countries.adapter.CountryAdapter
import es.torsator.pidetaxi.utils.extensions.hideKeyboard

class TaxProfileCountryActivity : BaseActivity<TaxProfileCountryContract.View, TaxProfileCountryPresenter>(), TaxProfileCountryContract.View {

    /**
     * Holds the last non-empty search text; it stays unset until the user types.
     */
    private lateinit var keyword: String
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var countryAdapter: CountryAdapter

    override var mPresenter = TaxProfileCountryPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun getContentLayout() = R.layout.activity_tax_profile_country

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdapter()
        initSearch()
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this
     * listener already exists when initAdapter hands it to the adapter.
     */
    private val onActionListener = object : OnActionListener<Country>{
        override fun onAction(data: Country, actionType: String) {
            setDataResult(Bundle().also {
                // The country is stored under the key "country" as Gson JSON, so a reader has to
                // parse it back into a Country.
                it.putString("country", Gson().toJson(data, Country::class.java))
            })
            hideKeyboard()
            finish()
        }
    }

    private fun initSearch() {
        // The list is copied once, right after initAdapter, so filtering always starts from the
        // full list and never from the adapter's current, possibly filtered, contents.
        val allCountryList = mutableListOf<Country>()
        allCountryList.addAll(countryAdapter.countryList)

        findViewById<EditText>(R.id.searchEt).addTextChangedListener(object : CustomTextWatcher(){
            override fun onTextChanged(text: String) {
                if(text.isNotEmpty()){
                    keyword = text
                    val filteredCountryList = allCountryList.filter {
                        // Case-insensitive prefix match: typing "sp" keeps a name like "Spain" but
                        // drops one that contains "sp" only later.
                        it.countryName.startsWith(keyword, true)
                    }
                    countryAdapter.updateCountryList(filteredCountryList)
                }
                else{
                    // Clearing the box reloads and reparses the resource instead of reusing the
                    // snapshot.
                    countryAdapter.updateCountryList(initCountryList().countries)
                }
            }

        })
    }

    private fun initAdapter() {
        countryAdapter = CountryAdapter(initCountryList().countries, onActionListener)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.countriesRv).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.countriesRv).adapter = countryAdapter
    }

    private fun initCountryList(): Countries = mPresenter.getCountryList()
}
