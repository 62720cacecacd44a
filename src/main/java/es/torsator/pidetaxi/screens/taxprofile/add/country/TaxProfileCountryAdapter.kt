/*
 * Shows one item_country row per country name and reports a tap on a row to the given
 * OnActionListener with that row's Country.
 */
package es.torsator.pidetaxi.screens.taxprofile.add.country

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.Country

class TaxProfileCountryAdapter(var countryList: ArrayList<Country>, private val onActionListener: OnActionListener<Country>) : BaseAdapter(R.layout.item_country) {

    override fun getItemCount(): Int = countryList.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val country = countryList[position]
        viewHolder.itemView.findViewById<PideTaxiTextView>(R.id.countryNameTv).text = country.countryName
        viewHolder.itemView.setOnClickListener {
            onActionListener.onAction(country)
        }
    }

    fun updateCountryList(filteredCountryList: List<Country>) {
        // The list given to the constructor is changed in place, so whoever supplied it sees the
        // new contents too; notifyDataSetChanged then redraws every row.
        countryList.clear()
        countryList.addAll(filteredCountryList)
        notifyDataSetChanged()
    }
}
