/*
 * Holds a trip's tracking snapshot: status, ETA, position as strings, price with discount and
 * currency, taxi, payment and both addresses.
 */
package es.torsator.pidetaxi.entities

/**
 * Every field except the two currency strings is nullable and defaults to null, so a partly filled
 * instance is valid.
 */
data class TrackingInfo(
    var tripId: String? = null,
    var paid: Boolean?  = null,
    val status: String? = null,
    val eta: String? = null,
    val longitude: String?  = null,
    val latitude: String?  = null,
    val finalPrice: String?  = null,
    var isAgreedPrice: Boolean? = null,
    val currencySymbol: String = "",
    val currencyIso: String = "",
    val discountType: String? = null,
    val discountValue: String? = null,
    val originalPrice: String? = null,
    val taxiData: TaxiData? = null,
    var paymentMethod: String? = null,
    var pickupAddress: Address? = null,
    var destinationAddress: Address? = null
)
