/*
 * Lists companies so the user can pick one: onCreate fills a vertical RecyclerView with a
 * CompaniesAdapter, and a tap on a company sends it to the Listener and closes the dialog.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly.companies_dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.entities.Company

class CompaniesDialog(
    context: Context,
    listener: Listener,
    val companies: List<Company>,
    var selectedCompany: Company?
) : BaseDialog(context) {

    private val onActionListener = object : OnActionListener<Company> {
        override fun onAction(data: Company, actionType: String) {
            // The listener is told before the dialog is dismissed, and actionType is ignored.
            listener.onCompanySelected(data)
            dismiss()
        }
    }

    interface Listener {
        fun onCompanySelected(company: Company)
    }

    override fun getLayout() = R.layout.dialog_companies

    override fun onCreate() {
        val view = findViewById<RecyclerView>(R.id.rvCompanies)
        view.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            // selectedCompany is read when onCreate runs, and that value decides which row starts
            // checked.
            adapter = CompaniesAdapter(companies, onActionListener, selectedCompany)
        }
    }
}
