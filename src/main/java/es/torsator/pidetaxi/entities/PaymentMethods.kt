/*
 * Describes a payment option; only type must be passed, and every other property defaults to null.
 */
package es.torsator.pidetaxi.entities

import es.torsator.pidetaxi.enums.AgreedPriceTypes

data class PaymentMethods (
    var type: String?,
    var tariff: AgreedPriceTypes? = null,
    var includeTolls: Boolean? = null,
    var description: String? = null,
    var vehiclesPreference: List<Preference>? = null)
