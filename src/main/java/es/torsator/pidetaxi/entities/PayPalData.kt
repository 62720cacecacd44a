/*
 * Carries a billing agreement id and payer details, both optional and defaulting to null.
 */
package es.torsator.pidetaxi.entities

data class PayPalData(
        val billingAgreementId: String? = null,
        val payer: Payer? = null
)
