/*
 * Binds each company to a radio button in a list row; a click reports that company to the
 * listener, and the row whose id matches the preselected company starts checked.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly.companies_dialog

import android.widget.RadioButton
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Company

class CompaniesAdapter(
    val companies: List<Company>,
    val onActionListener: OnActionListener<Company>,
    private val selectedCompany: Company? = null
) : BaseAdapter(R.layout.item_taxi_on_the_fly_company) {
    override fun getItemCount(): Int {
        return companies.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val company = companies[position]
        with(viewHolder.itemView) {
            val radioButton = findViewById<RadioButton>(R.id.rbCompany)
            radioButton.text = company.name
            // Each click sends only the company; the listener decides what happens next.
            findViewById<RadioButton>(R.id.rbCompany).setOnClickListener {
                onActionListener.onAction(company)
            }
            // With no preselected company, binding checks no button; the match is by id, not by
            // object identity.
            if (selectedCompany != null) {
                if (selectedCompany.id == company.id) {
                    radioButton.isChecked = true
                }
            }
        }

    }


}
