package es.torsator.pidetaxi.entities

/**
 * The cancellation fee in force; expiryDate (epoch millis) is when it stops applying.
 */
data class CurrentPolicy(
    var amount: Double? = null,
    var currency: String? = null,
    var currencyIso: String? = null,
    var expiryDate: Long? = null
)
