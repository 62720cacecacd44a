/*
 * Shows a modal form where the user fills in what a subscriber account's rules demand, checks it,
 * and hands a SubscriberConfig back through SubscriberRulesDialogListener. onCreate shows the
 * authorization code field when the rules require it and then wires the buttons. On confirm,
 * isValidInput copies the trimmed text of each visible field into the public config properties.
 * createSubscriberConfigModel reads those properties afterwards, so validation must always run
 * first. Choosing a cost center is handed to CostCenterBottomSheet, which receives the account
 * data as JSON strings.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.BaseDialog
import es.torsator.pidetaxi.entities.CustomParams
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.cost_center.CostCenterBottomSheet
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.views.DialogUtils

/**
 * subscriberInfo supplies the rules and cost center list; selectedSubscriberAccount is sent to the
 * bottom sheet as the account being configured.
 */
class SubscriberRulesDialog(var activity: BaseActivity<*, *>,
                            private val subscriberInfo: SubscriberDataAccount,
                            private var selectedSubscriberAccount: SubscriberDataAccount,
                            private val listener: SubscriberRulesDialogListener): BaseDialog(activity) {
    /**
     * These stay null until isValidInput finds the matching field visible. A hidden field
     * therefore reaches the config as null, or as whatever value an earlier attempt read.
     */
    var configPassengerName: String? = null
    var configPhoneNumber: String? = null
    var configAuthCode: String? = null
    var configTripReason: String? = null
    var configVoucherCode: String? = null
    var configCostCenterName: String? = null
    var configCostCenterId: String? = null
    var configCostCenterCompanyCode: String? = null
    var ceco: String? = null

    /**
     * Sent to the bottom sheet as the current choice, or as null when nothing has been picked.
     */
    private var selectedCostCenter: CustomParams? = null

    private val TAG = "SubscriberRulesDialog"

    private val subscriberRulesPresenter = SubscriberRulesPresenter()


    /**
     * Passed to CostCenterBottomSheet so the sheet can report the picked cost center back to this
     * dialog.
     */
    private val costCenterCommunicator = object : CostCenterBottomSheet.CostCenterBottomSheetCommunicator {
        override fun onCostCenterSelected(subscriberCostCenter: CustomParams) {

        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_subscriber_rules
    }

    override fun onCreate() {
        initViews()
        handleClick()
        initDefaultCostCenterValue()
    }

    private fun initViews() {
        // Needs subscriberInfo.rules to be non-null, because the !! throws otherwise. A null or
        // false flag leaves the auth code field as the layout defines it.
        if(subscriberInfo.rules!!.isAuthorizationCodeRequired == true){
            findViewById<TextInputLayout>(R.id.tilAuthCode).visible()
        }
    }

    private fun handleClick() {

        findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            if(isValidInput()){
                // Validation has just filled the config properties, so the model is built from the
                // current input.
                val subscriberConfig = subscriberRulesPresenter.createSubscriberConfigModel(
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
                Log.d(TAG, ">>>Handle Click CONFIRM button")
                // The listener is told before dismiss(), so the result is delivered while the
                // dialog still exists.
                listener.onSubscriberRulesFilled(subscriberConfig)
                dismiss()
            }else{
                // This general message is shown on top of any inline error that isValidInput
                // already set.
                DialogUtils.showDialog(activity, activity.getString(R.string.msg_all_data_are_required))
            }

        }

        findViewById<TextView>(R.id.tvChangeCostCenter).setOnClickListener {
            // A missing list or selection is sent as Kotlin null rather than as a JSON string, so
            // the sheet can tell "absent" apart from "empty".
            val subscriberCostCenterList = if(subscriberInfo.customParams != null){Gson().toJson(subscriberInfo.customParams)}else{null}
            val subscriberInfoModel = Gson().toJson(selectedSubscriberAccount)
            val selectedCostCenterModel = if(selectedCostCenter != null){Gson().toJson(selectedCostCenter)}else{null}

            // The class name is used as the fragment tag.
            CostCenterBottomSheet.newInstance(
                subscriberInfoModel,
                subscriberCostCenterList,
                selectedCostCenterModel,
                costCenterCommunicator).show(activity.supportFragmentManager, CostCenterBottomSheet::class.java.name)
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    private fun isValidInput(): Boolean {

        // Fields are checked in a fixed order and the check stops at the first failure, so only
        // one inline error appears at a time. For example, a passenger name of "  " trims to ""
        // and fails before the phone number is looked at.
        if(findViewById<TextInputLayout>(R.id.tilPassengerName).visibility == View.VISIBLE){
            configPassengerName = findViewById<EditText>(R.id.etPassengerName).text.toString().trim()
            if(configPassengerName!!.isEmpty()){
                findViewById<EditText>(R.id.etPassengerName).error = activity.getString(R.string.label_required)
                return false
            }
        }

        if(findViewById<TextInputLayout>(R.id.tilPhoneNumber).visibility == View.VISIBLE){
            configPhoneNumber = findViewById<EditText>(R.id.etPhoneNumber).text.toString().trim()
            if(configPhoneNumber!!.isEmpty()){
                findViewById<EditText>(R.id.etPhoneNumber).error = activity.getString(R.string.label_required)
                return false
            }
        }

        if(findViewById<TextInputLayout>(R.id.tilAuthCode).visibility == View.VISIBLE){
            configAuthCode = findViewById<EditText>(R.id.etAuthCode).text.toString().trim()
            if(configAuthCode!!.isEmpty()){
                findViewById<EditText>(R.id.etAuthCode).error = activity.getString(R.string.label_required)
                return false
            }
        }

        if(findViewById<TextInputLayout>(R.id.tilTripReason).visibility == View.VISIBLE){
            configTripReason = findViewById<EditText>(R.id.etTripReason).text.toString().trim()
            if(configTripReason!!.isEmpty()){
                findViewById<EditText>(R.id.etTripReason).error = activity.getString(R.string.label_required)
                return false
            }
        }

        if(findViewById<TextInputLayout>(R.id.tilVoucherCode).visibility == View.VISIBLE){
            configVoucherCode = findViewById<EditText>(R.id.etVoucherCode).text.toString().trim()
            if(configVoucherCode!!.isEmpty()){
                findViewById<EditText>(R.id.etVoucherCode).error = activity.getString(R.string.label_required)
                return false
            }
        }

        // The cost center row has no text input of its own. Its check depends on
        // configCostCenterName having been set earlier, and a failure shows a separate error label
        // instead of an EditText error.
        if(findViewById<RelativeLayout>(R.id.rlCostCenter).visibility == View.VISIBLE){
            if(configCostCenterName.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvCostCenterError).visibility = View.VISIBLE
                return false
            }
        }
        // Reached when every visible field is non-empty; hidden fields are never checked.
        return true
    }


    private fun initDefaultCostCenterValue() {
    }

    /**
     * Implemented by the caller that opened the dialog, to receive the config built from validated
     * input.
     */
    interface SubscriberRulesDialogListener{
        fun onSubscriberRulesFilled(subscriberConfig: SubscriberConfig)
    }
}
