/*
 * Shows each country as a row with its dialing code and a name in the app's language, and reports
 * a tapped row's Country to the listener. updateCountryList swaps the rows shown while keeping the
 * same list object.
 */
package es.torsator.pidetaxi.screens.register.countries.adapter

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Country
import es.torsator.pidetaxi.enums.LanguagesSupported
import es.torsator.pidetaxi.utils.language.LangUtility
import kotlinx.android.synthetic.main.item_country.view.*

class CountryAdapter(
    var countryList: MutableList<Country>,
    private val onActionListener: OnActionListener<Country>
) : BaseAdapter(R.layout.item_country) {
    override fun getItemCount() = countryList.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val country = countryList[position]
        // The code is prefixed with a plus sign, so a countryCode of 34 is shown as "+34".
        viewHolder.itemView.countryCodeTv.text = "+${country.countryCode}"
        // The Spanish name is used both for SPANISH and for any language other than ENGLISH.
        when (LangUtility.getLang()) {
            LanguagesSupported.SPANISH.type -> {
                viewHolder.itemView.countryNameTv.text = country.countryName_es
            }
            LanguagesSupported.ENGLISH.type -> {
                viewHolder.itemView.countryNameTv.text = country.countryName
            }
            else -> {
                viewHolder.itemView.countryNameTv.text = country.countryName_es
            }
        }

        // A recycled row gets a new listener on each bind, so a tap always reports the country
        // bound last.
        viewHolder.itemView.setOnClickListener {
            onActionListener.onAction(country)
        }
    }

    fun updateCountryList(filteredCountryList: List<Country>) {
        // The list is changed in place rather than replaced, so anyone holding countryList sees
        // the filtered contents.
        countryList.clear()
        countryList.addAll(filteredCountryList)
        notifyDataSetChanged()
    }
}
