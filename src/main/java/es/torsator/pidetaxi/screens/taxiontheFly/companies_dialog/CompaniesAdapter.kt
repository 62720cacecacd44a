/*
 * Binds each company to a radio-button row labelled with its name. Tapping a row passes that
 * company to the OnActionListener, and the row whose id matches the pre-selected company starts
 * checked.
 */
package es.torsator.pidetaxi.screens.taxionthefly.companies_dialog

import android.widget.RadioButton
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Company
import kotlinx.android.synthetic.main.item_taxi_on_the_fly_company.view.*

class CompaniesAdapter(val companies: List<Company>, val onActionListener: OnActionListener<Company>, private val selectedCompany: Company? = null) : BaseAdapter(R.layout.item_taxi_on_the_fly_company) {

    override fun getItemCount(): Int = companies.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) = with(viewHolder) {
        // Inside this block this is the Company at position, so the click lambda captures that
        // item rather than the view.
        with(companies[position]) {
            itemView.rbCompany.text = this.name
            itemView.rbCompany.setOnClickListener {
                onActionListener.onAction(this)
            }
            if (selectedCompany != null && selectedCompany.id == this.id) {
                itemView.rbCompany.isChecked = true
            }
        }
    }

}
