/*
 * Lists the user's tax profiles and lets the user open, add or delete one. On every resume it asks
 * the presenter for the list, and the presenter answers through showTaxProfileList, which builds a
 * new adapter. When the screen is launched with an invoice-request flag, tapping a row returns
 * that profile as JSON to the caller and closes the screen. Otherwise the tap opens the details
 * screen with the same JSON. Deleting goes from a confirmation dialog to the presenter, which then
 * calls onDeleteTaxProfileSuccess to drop the remembered row.
 */
package es.torsator.pidetaxi.screens.taxprofile.listing

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.taxprofile.add.AddTaxProfileActivity
import es.torsator.pidetaxi.screens.taxprofile.details.TaxProfileDetailsActivity
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener

class TaxProfileListActivity : BaseActivity<TaxProfileListContract.View, TaxProfileListPresenter>(),
    TaxProfileListContract.View {

    /**
     * Read from the launch bundle. If either this flag or the Portugal flag is true, row taps
     * select a profile instead of opening its details.
     */
    private var actionRequestInvoice: Boolean = false
    private var actionRequestInvoicePortugal: Boolean = false
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Assigned only in showTaxProfileList, so onDeleteTaxProfileSuccess needs the list to have
     * arrived first.
     */
    private lateinit var taxProfileAdapter: TaxProfileAdapter

    override var mPresenter: TaxProfileListPresenter = TaxProfileListPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NORMAL
    override fun getContentLayout(): Int = R.layout.activity_tax_profile_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_billing_data)
        // getBoolean gives false when the key is absent, so a plain launch opens details on tap.
        bundle?.let {
            actionRequestInvoice = it.getBoolean("actionRequestInvoice")
        }
        bundle?.let {
            // The bundle key is "actionRequestPortugalInvoice", which is worded differently from
            // the field name.
            actionRequestInvoicePortugal = it.getBoolean("actionRequestPortugalInvoice")
        }

    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again on every resume, so profiles added on AddTaxProfileActivity
        // show up on return. Hiding the empty state first clears one left over from before.
        hideEmptyState()
        mPresenter.getTaxProfileList()
    }

    override fun showTaxProfileList(userPayments: MutableList<TaxData>) {
        hideEmptyState()
        // A new adapter is built on each load, which also clears any remembered deletion target.
        taxProfileAdapter = TaxProfileAdapter(userPayments, onActionListener)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.taxProfileRv).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.taxProfileRv).adapter = taxProfileAdapter
    }

    override fun onDeleteTaxProfileSuccess() {
        taxProfileAdapter.deleteTaxData()
        // For example, with one profile left, a successful delete brings the count to 0 and shows
        // the empty state.
        if (taxProfileAdapter.itemCount == 0) {
            showEmptyStateView()
        }
    }

    override fun showEmptyStateView() {
        findViewById<RecyclerView>(R.id.taxProfileRv).visibility = View.GONE
        findViewById<View>(R.id.layoutEmptyState).visibility = View.VISIBLE
        findViewById<PideTaxiTextView>(R.id.tvEmptyLabel).setText(R.string.empty_billing_data)
        findViewById<Button>(R.id.btnAddNew).setText(R.string.add_new_billing_data)
        findViewById<Button>(R.id.btnAddNew).visibility = View.VISIBLE
        // The listener is set again each time the empty state is shown, and it opens the same add
        // screen as the toolbar menu.
        findViewById<Button>(R.id.btnAddNew).setOnClickListener {
            navigateTo(AddTaxProfileActivity::class.java)
        }
    }

    override fun hideEmptyState() {
        findViewById<View>(R.id.layoutEmptyState).visibility = View.GONE
        findViewById<RecyclerView>(R.id.taxProfileRv).visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            navigateTo(AddTaxProfileActivity::class.java)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private val onActionListener = object : OnActionListener<TaxData> {
        override fun onAction(data: TaxData, actionType: String) {
            when (actionType) {
                "actionDetails" -> {
                    // Uses the same "taxData" key that TaxProfileDetailsActivity reads.
                    val json = Gson().toJson(data, TaxData::class.java)
                    val bundle = Bundle().apply {
                        putString("taxData", json)
                    }
                    when {
                        // Selection mode hands the bundle back as this screen's result, hides the
                        // keyboard and closes, instead of navigating.
                        actionRequestInvoice || actionRequestInvoicePortugal -> {
                            this@TaxProfileListActivity.setDataResult(bundle)
                            this@TaxProfileListActivity.hideKeyboard()
                            this@TaxProfileListActivity.finish()
                        }
                        else -> this@TaxProfileListActivity.navigateTo(TaxProfileDetailsActivity::class.java, bundle)
                    }
                }
                "actionDelete" -> {
                    // Nothing is deleted yet; the adapter has already remembered this item for
                    // removal after the presenter succeeds.
                    this@TaxProfileListActivity.showDeleteConfirmationDialog(data)
                }
            }
        }
    }

    private fun showDeleteConfirmationDialog(taxData: TaxData) {
        showConfirmationDialog(object : ConfirmationDialogListener {
            override fun onClick() {
                // Both taxId and country must be non-null, or this throws. The profile is
                // identified to the presenter by this pair.
                this@TaxProfileListActivity.mPresenter.deleteTaxProfile(taxData.taxId!!, taxData.country!!)
            }
        })
    }

}
