/*
 * Builds the per-trip subscriber configuration from the launching bundle and returns it to the
 * caller as a JSON result. onCreate reads the company, pickup address and subscriber data from the
 * bundle. It shows the optional inputs the subscriber rules require and wires the click handlers.
 * Choosing a destination opens SearchLocationActivity, and onActivityResult stores the picked
 * address. Confirming validates only the visible inputs. It copies their values into the config
 * fields, serializes them through SubscriberRulesPresenter, and finishes.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_configurations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.CustomParams
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.searchlocation.google.search.SearchLocationActivity
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.SubscriberRulesPresenter
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.cost_center.CostCenterBottomSheet
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.DialogUtils

import kotlinx.android.synthetic.main.activity_subscriber_configurations.*

class SubscriberConfigurationsActivity :
    BaseActivity<SubscriberConfigurationsContract.View, SubscriberConfigurationsPresenter>(),
    SubscriberConfigurationsContract.View {

    override var mPresenter: SubscriberConfigurationsPresenter = SubscriberConfigurationsPresenter()

    override fun getContentLayout(): Int
        = R.layout.activity_subscriber_configurations

    // Used only to build the config model from the captured values; this screen never attaches a
    // view to it.
    private val subscriberRulesPresenter = SubscriberRulesPresenter()

    override var toolbarType: ToolbarType = ToolbarType.NONE

    // Filled by isValidInput at confirm time, not while the user types, and then read immediately
    // by the confirm handler.
    private var configPassengerName: String? = null
    private var configPhoneNumber: String? = null
    private var configAuthCode: String? = null
    private var configTripReason: String? = null
    private var configVoucherCode: String? = null

    private var subscriberInfo: SubscriberDataAccount? = null
    private var subscriberAccount: SubscriberDataAccount? = null
    private var selectedCostCenter: CustomParams? = null

    // Cost center values sent with the config; rlCostCenter validation requires
    // configCostCenterName to be non-empty whenever that row is visible.
    private var configCostCenterId: String? = null
    private var configCostCenterCompanyCode: String? = null
    private var configCostCenterName: String? = null
    private var ceco: String? = null

    // Addresses
    private var pickupAddress: Address? = null
    private var destinationAddress: Address? = null
    private var companyId: String? = null

    // Passed to every CostCenterBottomSheet opened from tvChangeCostCenter as its selection
    // callback.
    private val costCenterCommunicator = SubscriberConfigurationsCostCenterCommunicator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_subscriber_configuration)

        // init must run before initRulesViews, because it loads subscriberInfo, which
        // initRulesViews reads.
        init()
        initRulesViews()
        handleClick()
        initDefaultCostCenterValue()
    }

    private fun getCompanyIdFromBundle(): String? {
        return mPresenter.getCompanyIdFromBundle(bundle)
    }

    private fun getPickupAddressFromBundle(): Address? {
        return mPresenter.getPickupAddressFromBundle(bundle)
    }

    private fun getSubscriberInfoFromBundle(): SubscriberDataAccount? {
        return mPresenter.getSubscriberInfoFromBundle(bundle)
    }

    private fun getSubscriberAccountFromBundle(): SubscriberDataAccount? {
        return mPresenter.getSubscriberAccountFromBundle(bundle)
    }

    // The pickup location goes along as JSON under "locationForPOI" only when the pickup address
    // has one. Otherwise only "companyId" is sent, possibly as null.
    private fun navigateToSearchScreen() {
        val bd = Bundle()
        bd.putString("companyId", companyId)
        pickupAddress?.location?.let {
            bd.putString("locationForPOI", Gson().toJson(
                it, Location::class.java
            ))
        }
        // REQUEST_CODE ties this launch to the branch in onActivityResult that reads the chosen
        // address.
        navigateToWithResult(SearchLocationActivity::class.java, bd, REQUEST_CODE)
    }

    // Reads the bundle once at creation; all later reads use these fields.
    private fun init() {
        etDestination.setOnClickListener {
            this@SubscriberConfigurationsActivity.navigateToSearchScreen()
        }

        companyId = getCompanyIdFromBundle()
        pickupAddress = getPickupAddressFromBundle()
        subscriberInfo = getSubscriberInfoFromBundle()
        subscriberAccount = getSubscriberAccountFromBundle()
    }

    // Precondition: the bundle must supply subscriber info with non-null rules, or the !! throws
    // during onCreate.
    private fun initRulesViews() {
        val rules = subscriberInfo?.rules!!

        // Flags are Boolean?, so null is treated like false and the field keeps its layout
        // visibility.
        if (rules.isAuthorizationCodeRequired == true)
            tilAuthCode.visible()

        if (rules.isToAddressRequired == true)
            tilDestination.visible()
    }

    private fun handleClick() {
        btnConfirm.setOnClickListener {
            if (this.isValidInput()) {
                // Runs only after isValidInput has copied every visible field's value into the
                // config fields; hidden fields stay null.
                val config = subscriberRulesPresenter.createSubscriberConfigModel(
                    configPassengerName,
                    configPhoneNumber,
                    configAuthCode,
                    configTripReason,
                    configVoucherCode,
                    configCostCenterId,
                    configCostCenterCompanyCode,
                    configCostCenterName,
                    ceco
                )

                // The result always has "subscriberConfig". "destinationAddress" is added only
                // after a destination was picked.
                val bundle = Bundle()
                bundle.putString("subscriberConfig", Gson().toJson(config))
                if (destinationAddress != null) {
                    bundle.putString("destinationAddress", Gson().toJson(destinationAddress))
                }

                setDataResult(bundle)

                // The keyboard is hidden before finish so it does not linger over the returning
                // screen.
                this@SubscriberConfigurationsActivity.hideKeyboard()
                finish()

            } else {
                DialogUtils.showDialog(
                    this@SubscriberConfigurationsActivity, getString(R.string.msg_all_data_are_required)
                )
            }
        }

        tvChangeCostCenter.setOnClickListener {
            // Absent custom params become a null argument rather than serialized JSON.
            val jsonCustomParams =
                if (subscriberInfo?.customParams == null) null else Gson().toJson(
                    subscriberInfo?.customParams
                )
            val jsonSubscriberAccount = Gson().toJson(subscriberAccount)
            // Sends the current cost center selection, or null when none is set.
            val payload =
                if (selectedCostCenter == null) null else Gson().toJson(selectedCostCenter)

            val costCenterBottomSheet =
                CostCenterBottomSheet.newInstance(
                    jsonSubscriberAccount,
                    jsonCustomParams,
                    payload,
                    costCenterCommunicator
                )
            costCenterBottomSheet.show(
                supportFragmentManager,
                CostCenterBottomSheet::class.java.name
            )
        }

    }

    // Checks only visible inputs and returns false at the first empty one, so later fields are not
    // captured. Passenger name and phone are not trimmed, so "  " passes for them. The same "  "
    // typed as auth code trims to "" and fails.
    private fun isValidInput(): Boolean {
        if (tilPassengerName.visibility == View.VISIBLE) {
            configPassengerName = etPassengerName.text.toString()
            if (configPassengerName.isNullOrEmpty()) return false
        }

        if (tilPhoneNumber.visibility == View.VISIBLE) {
            configPhoneNumber = etPhoneNumber.text.toString()
            if (configPhoneNumber.isNullOrEmpty()) return false
        }

        if (tilAuthCode.visibility == View.VISIBLE) {
            configAuthCode = etAuthCode.text.toString().trim()
            if (configAuthCode.isNullOrEmpty()) return false
        }

        if (tilTripReason.visibility == View.VISIBLE) {
            configTripReason = etTripReason.text.toString().trim()
            if (configTripReason.isNullOrEmpty()) return false
        }

        if (tilVoucherCode.visibility == View.VISIBLE) {
            configVoucherCode = etVoucherCode.text.toString().trim()
            if (configVoucherCode.isNullOrEmpty()) return false
        }

        // The destination counts only as an address returned from the search screen; text in
        // etDestination alone is not checked.
        if (tilDestination.visibility == View.VISIBLE) {
            if (destinationAddress == null) return false
        }

        if (rlCostCenter.visibility == View.VISIBLE) {
            if (configCostCenterName.isNullOrEmpty()) return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for other request codes or non-OK results are ignored, leaving any earlier
        // destination in place.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            val bundle = getDataResult(data!!)
            // The search screen is expected to return the address as JSON under "address"; the map
            // name is then shown in the destination field.
            destinationAddress =
                Gson().fromJson(bundle?.getString("address"), Address::class.java)

            etDestination.setText(destinationAddress!!.mapName)
        }
    }

    private fun initDefaultCostCenterValue() {

    }

    companion object {
        /**
         * Request code for SearchLocationActivity, matched in onActivityResult.
         */
        private const val REQUEST_CODE = 4
    }

}
