/*
 * Shows a dialog with a caller-supplied message and two actions: cancel only closes it, while
 * activate first notifies the listener and then closes it.
 */
package es.torsator.pidetaxi.screens.main.promo_dialog

import android.content.Context
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog

class ActivatePromoDialog(
    context: Context,
    private val onActivatePromoClickListener: OnActivatePromoClickListener,
    private val message: String,
    ) : BaseDialog(context) {

    override fun getLayout(): Int {
        return R.layout.dialog_activate_promo
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tvMessage).text = message

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {

            dismiss()
        }

        // The listener runs before dismiss, so its callback fires while the dialog is still
        // showing.
        findViewById<TextView>(R.id.tvActivatePromo).setOnClickListener {
            onActivatePromoClickListener.onActivatePromoClick()

            dismiss()
        }
    }
}
