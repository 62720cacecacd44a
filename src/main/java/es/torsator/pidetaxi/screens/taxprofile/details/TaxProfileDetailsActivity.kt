/*
 * Shows one tax profile as read-only text. On creation it sets the toolbar title, reads the JSON
 * string stored under "taxData" in the activity's bundle, turns it into a TaxData with Gson and
 * fills the text views. The tax id is always shown. The business name and the address fields are
 * filled only when the profile has an address.
 */
package es.torsator.pidetaxi.screens.taxprofile.details

import android.os.Bundle

import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.enums.ToolbarType

class TaxProfileDetailsActivity : BaseActivity<TaxProfileDetailsContract.View, TaxProfileDetailsPresenter>(), TaxProfileDetailsContract.View {

    override var mPresenter: TaxProfileDetailsPresenter = TaxProfileDetailsPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NORMAL
    override fun getContentLayout(): Int = R.layout.activity_tax_profile_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_billing_details)
        updateView()
    }

    private fun updateView() {
        val bundle = bundle
        val taxDataJson = bundle?.getString("taxData")
        // Both the bundle and the "taxData" key must be present, or this line throws. The list
        // screen puts the key before it opens this screen.
        val taxData = Gson().fromJson(taxDataJson!!, TaxData::class.java)
        findViewById<PideTaxiTextView>(R.id.nifTv).text = taxData.taxId
        // The business name is set inside this block as well, so a profile without an address
        // leaves that view unfilled.
        taxData.taxAddress?.let {
            findViewById<PideTaxiTextView>(R.id.businessNameTv).text = taxData.businessName
            findViewById<PideTaxiTextView>(R.id.cityTv).text = it.city
            findViewById<PideTaxiTextView>(R.id.streetTv).text = it.streetName
            findViewById<PideTaxiTextView>(R.id.provinceTv).text = it.province
            findViewById<PideTaxiTextView>(R.id.buildingNumberTv).text = it.buildingNumber
            findViewById<PideTaxiTextView>(R.id.postalCodeTv).text = it.postalCode
        }
    }

}
