/*
 * Asks the user to type a promo code and accepts it only when it exactly matches the given promo's
 * code. The subtitle wording depends on the discount type, and an accepted code goes to the
 * listener before the dialog closes.
 */
package es.torsator.pidetaxi.screens.main.promodialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog
import es.torsator.pidetaxi.entities.Promo

class AddPromoDialog(context: Context, private val onAddPromoClickListener: OnAddPromoClickListener, private val promos: Promo) :
    BaseDialog(context) {
    override fun getLayout() = R.layout.dialog_add_promo

    override fun onCreate() {
        // Only "fixed" and "percentage" set a subtitle. Any other discount type leaves tvPromoMsg
        // as the layout defines it.
        if(promos.discountType == "fixed"){
            this.findViewById<TextView>(R.id.tvPromoMsg).text = context.getString(R.string.label_subtitle_promo_fixed, promos.code, promos.discountValue.toString(), context.getString(R.string.currency_euro_symbol))
        }else if(promos.discountType == "percentage"){
            this.findViewById<TextView>(R.id.tvPromoMsg).text = context.getString(R.string.label_subtitle_promo_percentage, promos.code, promos.discountValue.toString())
        }


        this.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }

        this.findViewById<TextView>(R.id.tvAddPromo).setOnClickListener {
            val code: String = findViewById<EditText>(R.id.etPromoCode).text.toString()
            // The comparison is case-sensitive, so "abc" fails against "ABC". Empty or mismatched
            // input sets an error on the field and keeps the dialog open.
            if(code.isNotEmpty() && (code == promos.code)){
                onAddPromoClickListener.onAddPromoClick(code)
                dismiss()
            }else{
                this.findViewById<EditText>(R.id.etPromoCode).error = context.getString(R.string.error_invalid_promo_code)
            }
        }
    }
}
