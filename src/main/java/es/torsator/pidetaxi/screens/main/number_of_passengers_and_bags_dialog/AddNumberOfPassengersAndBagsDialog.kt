/*
 * Dialog that asks for a passenger count, a bag count, or both. The two mandatory flags hide the
 * rows that are not needed and choose which fields Done validates. Each valid value is stored in
 * the trip fields and reported through OnAddNumberOfPassengersAndBagsClickListener. onStop then
 * reports both stored values through the cancelled callbacks, whichever way the dialog closed.
 */
package es.torsator.pidetaxi.screens.main.number_of_passengers_and_bags_dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog

class AddNumberOfPassengersAndBagsDialog(
        context: Context,
        private val onAddNumberOfPassengersAndBagsClickListener: OnAddNumberOfPassengersAndBagsClickListener,
        private val bagsMandatory: Boolean,
        private val passengersMandatory: Boolean,
        private var tripNumberOfBags: Int? = 0,
        private var tripNumberOfPassengers: Int = 1
) : BaseDialog(context) {

    /**
     * Set only by the cancel button, and never reset here.
     */
    var cancelled = false

    override fun getLayout(): Int {
        return R.layout.dialog_add_number_of_passengers_and_bags
    }

    override fun onCreate() {
        if (!bagsMandatory) findViewById<LinearLayout>(R.id.layoutBagsNumber).visibility = View.GONE
        if (!passengersMandatory) findViewById<LinearLayout>(R.id.layoutPassengersNumber).visibility = View.GONE

        if (tripNumberOfPassengers != 0) findViewById<EditText>(R.id.etNumberOfPassengers).setText(tripNumberOfPassengers.toString())
        // A null bag count becomes 0, so the field shows "0" and the !! in onStop finds a value
        // once onCreate has run.
        if (tripNumberOfBags == null) tripNumberOfBags = 0
        findViewById<EditText>(R.id.etNumberOfBags).setText(tripNumberOfBags.toString())
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            cancelled = true
            dismiss()
        }
        findViewById<TextView>(R.id.tvDone).setOnClickListener {
            val numberOfPassengers = findViewById<EditText>(R.id.etNumberOfPassengers).text.toString().toIntOrNull()
            val numberOfBags = findViewById<EditText>(R.id.etNumberOfBags).text.toString().toIntOrNull()

            // With both rows shown, each field is checked on its own. Passengers are reported
            // without closing, and the bags check decides whether the dialog closes, so a valid
            // count is reported even when the other field is rejected.
            if (passengersMandatory && bagsMandatory) {
                handlePassengers(numberOfPassengers, false)
                handleBags(numberOfBags, true)
            } else if (passengersMandatory && !bagsMandatory) {
                handlePassengers(numberOfPassengers, true)
            } else {
                handleBags(numberOfBags, true)
            }

        }
    }

    private fun handleBags(numberOfBags: Int?, dismiss: Boolean) {
        // Bags accept 0 to 5, unlike passengers, which need 1 to 5. For example, "0" bags passes
        // but "0" passengers is rejected.
        if (numberOfBags == null || numberOfBags < 0 || numberOfBags >= 6) {
            findViewById<EditText>(R.id.etNumberOfBags).error = context.getString(R.string.invalid_number_of_bags)
        } else {
            tripNumberOfBags = numberOfBags
            onAddNumberOfPassengersAndBagsClickListener.onAddNumberOfBagsListener(numberOfBags)
            if (dismiss) dismiss()
        }
    }

    private fun handlePassengers(nPassengers: Int?, dismiss: Boolean) {
        if (nPassengers == null || nPassengers <= 0 || nPassengers >= 6) {
            findViewById<EditText>(R.id.etNumberOfPassengers).error = context.getString(R.string.invalid_number_of_passengers)
        } else {
            tripNumberOfPassengers = nPassengers
            onAddNumberOfPassengersAndBagsClickListener.onAddNumberOfPassengersListener(tripNumberOfPassengers)
            if (dismiss) dismiss()
        }
    }

    /**
     * Reports both stored values on every stop, including after Done and for hidden rows, which
     * still carry their starting values. For example, with bags hidden and 3 passengers accepted,
     * the callbacks get 3 and 0.
     */
    override fun onStop() {
        super.onStop()
        onAddNumberOfPassengersAndBagsClickListener.onAddNumberOfPassengersCancelledListener(tripNumberOfPassengers)
        onAddNumberOfPassengersAndBagsClickListener.onAddNumberOfBagsCancelledListener(tripNumberOfBags!!)
    }
}
