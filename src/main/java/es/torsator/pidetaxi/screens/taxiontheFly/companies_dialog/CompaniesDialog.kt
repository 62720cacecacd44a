/*
 * Shows the companies in a dialog list and reports the chosen one through Listener. onCreate wires
 * a CompaniesAdapter to onActionListener, which forwards a tapped company to Listener and then
 * closes the dialog.
 */
package es.torsator.pidetaxi.screens.taxionthefly.companies_dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Company
import kotlinx.android.synthetic.main.dialog_companies.*

class CompaniesDialog(context: Context, listener: Listener, val companies: List<Company>, var selectedCompany: Company?) : BaseDialog(context) {

    interface Listener {
        fun onCompanySelected(company: Company)
    }

    private val onActionListener: OnActionListener<Company> = object : OnActionListener<Company> {
        override fun onAction(data: Company, actionType: String) {
            listener.onCompanySelected(data)
            // One tap both reports the choice and closes the dialog.
            dismiss()
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_companies
    }

    override fun onCreate() {
        rvCompanies.layoutManager = LinearLayoutManager(rvCompanies.context)
        // selectedCompany is read here, so reassigning it after this call does not change the
        // adapter's pre-selected company.
        rvCompanies.adapter = CompaniesAdapter(companies, onActionListener, selectedCompany)
        rvCompanies.setHasFixedSize(true)
    }

}
