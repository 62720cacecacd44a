package es.torsator.pidetaxi.entities

/**
 * A payment method of type credit card; challengeUrl comes back when the card needs a 3-D secure step.
 */
data class CreditCardInfo(
    var id: String? = null,
    var name: String? = null,
    var type: String? = null,
    var data: CreditCardData? = null,
    var challengeUrl: String? = null
)
