/*
 * A PayPal payment method entry: its id, its type and its PayPalData.
 */
package es.torsator.pidetaxi.entities

data class PayPalInfo(
    var id: String? = null,
    var type: String? = null,
    var data: PayPalData? = null
)
