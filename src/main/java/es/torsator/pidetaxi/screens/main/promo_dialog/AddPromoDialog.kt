/*
 * Shows one promo's details and asks the user to type its code; only an exact match with that
 * promo's code is passed to the listener and closes the dialog, otherwise the input field shows an
 * error and the dialog stays open.
 */
package es.torsator.pidetaxi.screens.main.promo_dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog
import es.torsator.pidetaxi.entities.Promo

class AddPromoDialog(
    context: Context,
    private val onAddPromoClickListener: OnAddPromoClickListener,
    private val promos: Promo,
    ) : BaseDialog (context) {

    override fun getLayout(): Int {
        return R.layout.dialog_add_promo
    }

    override fun onCreate() {
        // Only the discount types "fixed" and "percentage" set the subtitle; any other value
        // leaves tvPromoMsg untouched.
        if (promos.discountType == "fixed") {
            findViewById<TextView>(R.id.tvPromoMsg).text = context.getString(R.string.label_subtitle_promo_fixed, promos.code, promos.discountValue.toString(), context.getString(R.string.currency_euro_symbol))
        } else if (promos.discountType == "percentage"){
            findViewById<TextView>(R.id.tvPromoMsg).text = context.getString(R.string.label_subtitle_promo_percentage, promos.code, promos.discountValue.toString())
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {

            dismiss()
        }

        findViewById<TextView>(R.id.tvAddPromo).setOnClickListener {
            val promoCode = findViewById<EditText>(R.id.etPromoCode).text.toString()

            // The comparison is case-sensitive and untrimmed: with code SUMMER10, typing summer10
            // or adding a trailing space shows the error, and empty input always fails.
            if (promoCode.isNotEmpty() && promoCode == promos.code) {
                onAddPromoClickListener.onAddPromoClick(promoCode)
                dismiss()
            } else{
                findViewById<EditText>(R.id.etPromoCode).error = context.getString(R.string.error_invalid_promo_code)
            }

        }
    }

}
