package es.torsator.pidetaxi.utils.views

/**
 * extraInfo names the payment method that was removed (card digits, PayPal e-mail, account name).
 */
interface PaymentMethodDeletionDialogListener {
    /**
     * Like ConfirmationDialogListener, but hands extraInfo to the callback.
     */
    fun onClick(extraInfo: String)
}
