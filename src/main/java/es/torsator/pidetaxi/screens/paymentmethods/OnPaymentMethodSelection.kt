/*
 * Callback for a payment-method bottom sheet: reports the chosen PaymentType with optional card,
 * PayPal or subscriber details, and separately signals dismissal.
 */
package es.torsator.pidetaxi.screens.paymentmethods

import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.payments.utils.PaymentType

interface OnPaymentMethodSelection {
    /**
     * Each detail defaults to null, so an implementer must handle calls that pass only the type.
     */
    fun onPaymentMethodSelected(
        paymentType: PaymentType,
        creditCardInfo: CreditCardInfo? = null,
        payPalInfo: PayPalInfo? = null,
        subscriberAccount: SubscriberDataAccount? = null
    )

    fun onPaymentBottomSheetDismissed()
}
