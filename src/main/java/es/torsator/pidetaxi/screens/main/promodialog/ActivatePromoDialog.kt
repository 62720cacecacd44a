/*
 * Shows a dialog with a caller-supplied message. The activate button notifies the listener and
 * then closes the dialog, while cancel only closes it.
 */
package es.torsator.pidetaxi.screens.main.promodialog

import android.content.Context
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog

class ActivatePromoDialog(context: Context, private val onActivatePromoClickListener: OnActivatePromoClickListener, private val message: String) : BaseDialog(context) {
    override fun getLayout() = R.layout.dialog_activate_promo

    override fun onCreate() {
        this.findViewById<TextView>(R.id.tvMessage).text = message

        this.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }

        // The listener runs before dismiss, so the callback fires while the dialog is still
        // showing.
        this.findViewById<TextView>(R.id.tvActivatePromo).setOnClickListener {
            onActivatePromoClickListener.onActivatePromoClick()
            dismiss()
        }
    }
}
