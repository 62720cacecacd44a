/*
 * Result of applying a voucher: discount type, discount value and the final price.
 */
package es.torsator.pidetaxi.entities

data class ApplyVoucherResponse(
    var discountType: String,
    var discountValue: Double,
    var finalPrice: Double
)
