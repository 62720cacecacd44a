/*
 * Shows the system date picker dialog opened on today's date, with past days disabled, and reports
 * the picked date to a listener given beforehand through setListener. Before the dialog is built,
 * the process default locale is set from the app's chosen language.
 */
package es.torsator.pidetaxi.customcomponents.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import es.torsator.pidetaxi.utils.language.LangUtility

import java.lang.reflect.Field
import java.util.Calendar
import java.util.Locale

class TaxiDatePicker : DialogFragment(){

    private var listener : DatePickerDialog.OnDateSetListener? = null

    /**
     * Call this before the dialog is created. Without a listener the dialog still opens, but the
     * chosen date is not reported.
     */
    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //Change locale according to language selected
        val language = LangUtility.getLang()
        val myLocale = Locale(language)
        // Locale.setDefault changes the default for the whole process, not only for this dialog.
        Locale.setDefault(myLocale)

        // Use the current date as the default date in the picker
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        val datePicker = DatePickerDialog(context!!, listener, year, month, day)

        try {
            val datePickerField: Field = datePicker.javaClass.getDeclaredField("mDatePicker")
            datePickerField.isAccessible = true
        } catch (e : Exception) {
            e.printStackTrace()
        }

        // The minimum is one second before now, so today stays selectable. The month from Calendar
        // is 0-based, as DatePickerDialog expects.
        datePicker.datePicker.minDate = System.currentTimeMillis() - 1000
        return datePicker
    }
}
