/*
 * Builds and shows the dialogs for cancelling a trip. When a fee policy applies,
 * createSpannableStringForCancelationPolicyDialog formats the fee and its expiry time as bold
 * text, and DialogUtils builds the dialog from it. autoDismissDialogWhenPolicyExpires then closes
 * that dialog once the policy expires. Without a fee, a plain yes/no confirmation is shown.
 */
package es.torsator.pidetaxi.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.text.SpannableString
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.entities.CurrentPolicy
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import java.util.Calendar

object CancelUtils {


    fun createSpannableStringForCancelationPolicyDialog(currentFee: CurrentPolicy, context: Context): SpannableString {
        // Joins amount, symbol and ISO code, e.g. amount 2.5, symbol "$" and ISO "USD" give "2.5$
        // USD"; CurrencyUtils replaces a missing symbol.
        val feeAmountString = "${currentFee.amount}${CurrencyUtils.checkAndGetCurrencySymbol(
            currentFee.currency,
            context
        )} ${currentFee.currencyIso}"

        val feeTimeString = currentFee.expiryDate?.let {
            DateUtils.longToStringHourMinuteFormat(it, context)
        }

        val feeTitleString = context.getString(R.string.cancelation_fee_string)
        val feeHintString = context.getString(R.string.cancelationFeeHintString)

        // Offsets follow the text "title amount\nhint time". With a 4-character title and "2.5$
        // USD" (8 characters), the amount starts at 5 and the end is 14, which also covers the
        // line break at 13. The hint offsets are only used when a time exists.
        val feeTitleStringStart = 0 + feeTitleString.length + 1
        val feeTitleStringEnd = feeTitleStringStart + feeAmountString.length + 1

        val feeHintStartString = feeTitleStringEnd + feeHintString.length + 1
        val feeHintStartEnd = feeHintStartString + feeTimeString.toString().length

        val spannableString : SpannableString = if (feeTimeString != null) {
            SpannableString("$feeTitleString $feeAmountString\n$feeHintString $feeTimeString")
        }else{
            SpannableString("$feeTitleString $feeAmountString")
        }

        if (feeTimeString != null) {
            spannableString.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), feeTitleStringStart, feeTitleStringEnd, 0)
            spannableString.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), feeHintStartString, feeHintStartEnd, 0)
        }else{
            // Without a time the text ends right after the amount, so end-1 (13 in the example)
            // equals the string length.
            spannableString.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), feeTitleStringStart, feeTitleStringEnd-1, 0)
        }

        return spannableString
    }

    fun autoDismissDialogWhenPolicyExpires(dialog: AlertDialog?, expiryDate: Long) {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. If expiry minus now is already negative, the dismiss runs as soon as possible.
        val handler = Handler()
        handler.postDelayed({
            dialog?.let {
                // The user may already have closed the dialog by the time this fires.
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }, expiryDate - Calendar.getInstance().timeInMillis)
    }

    fun showCancelationPolicyDialogWithFee(currentFee: CurrentPolicy, context: Context, confirmationDialogListener: ConfirmationDialogListener) {
        val spannableString: SpannableString = createSpannableStringForCancelationPolicyDialog(currentFee, context)



        val alertDialog = DialogUtils.buildConfirmationDialogForCancelationPolicy(context, spannableString, R.string.btn_dont_cancel, R.string.cancel, confirmationDialogListener)
        currentFee.expiryDate?.let { expiryDate ->
            autoDismissDialogWhenPolicyExpires(alertDialog, expiryDate)
        }
    }

    fun showCancelationPolicyDialogWithListener(context: Context, confirmationDialogListener: ConfirmationDialogListener) {

        DialogUtils.showConfirmationDialog(context, R.string.msg_are_you_sure_to_cancel_trip, R.string.btn_no, R.string.btn_yes, confirmationDialogListener)
    }

    fun showCancelDialogWithListener(context: Context, confirmationDialogListener: ConfirmationDialogListener) {
        DialogUtils.showConfirmationDialog(context, R.string.msg_are_you_sure_to_cancel_trip, R.string.btn_no, R.string.btn_yes, confirmationDialogListener)
    }

}
