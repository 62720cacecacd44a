/*
 * Holds one promotion, where every field except code must be non-null.
 */
package es.torsator.pidetaxi.entities

data class Promo (
    var id: String,
    var name: String,
    var discountType: String,
    var discountValue: Int,
    var code: String?,
    var endDate: String,
    var status: String
)
