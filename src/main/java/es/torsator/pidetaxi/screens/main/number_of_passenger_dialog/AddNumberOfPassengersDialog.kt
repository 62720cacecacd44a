/*
 * Dialog that asks for a passenger count, prefilled from the constructor value, and reports it
 * through OnAddNumberOfPassengersClickListener. Done reports a valid count and closes. Each onStop
 * also reports the last accepted count through the cancelled callback.
 */
package es.torsator.pidetaxi.screens.main.number_of_passenger_dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog

class AddNumberOfPassengersDialog(
        context: Context,
        private val onAddNumberOfPassengersClickListener: OnAddNumberOfPassengersClickListener,
        private var numberOfPassengers: Int = 1
) : BaseDialog(context) {

    /**
     * Set only by the cancel button, and never reset here, so callers can tell a cancel from a
     * done.
     */
    var cancelled = false

    override fun getLayout(): Int {
        return R.layout.dialog_add_number_of_passengers
    }

    override fun onCreate() {
        // A starting count of zero leaves the field blank instead of showing "0".
        if (numberOfPassengers != 0) findViewById<EditText>(R.id.etNumberOfPassengers).setText(numberOfPassengers.toString())
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            cancelled = true
            dismiss()
        }
        findViewById<TextView>(R.id.tvDone).setOnClickListener {
            val nBags = findViewById<EditText>(R.id.etNumberOfPassengers).text.toString().toIntOrNull()
            // Only 1 to 5 is accepted. For example "0", "6" or non-numeric text (null from
            // toIntOrNull) sets a field error and keeps the dialog open.
            if (nBags == null || nBags <= 0 || nBags >= 6) {
                findViewById<EditText>(R.id.etNumberOfPassengers).error = context.getString(R.string.invalid_number_of_passengers)
            } else {
                numberOfPassengers = nBags
                onAddNumberOfPassengersClickListener.onAddNumberOfPassengersListener(nBags)
                dismiss()
            }
        }
    }

    /**
     * Also runs after done, so the cancelled callback follows the regular one with the count just
     * accepted. After cancel it carries the earlier value.
     */
    override fun onStop() {
        super.onStop()
        onAddNumberOfPassengersClickListener.onAddNumberOfPassengersCancelledListener(numberOfPassengers)
    }
}
