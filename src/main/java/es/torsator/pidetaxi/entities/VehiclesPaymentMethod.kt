/*
 * Describes one payment method by code, with flags for price modes, preference and agreed prices
 * plus its agreed price types.
 */
package es.torsator.pidetaxi.entities

import java.util.ArrayList

class VehiclesPaymentMethod(
    code: String,
    maxPrice: Boolean,
    fixedPrice: Boolean,
    isPreference: Boolean,
    agreedPriceTypes: ArrayList<AgreedPriceType>,
    allowAgreedPrice: Boolean
) {
    var code: String
    var maxPrice: Boolean
    var fixedPrice: Boolean
    var isPreference: Boolean
    var agreedPriceTypes: ArrayList<AgreedPriceType>
    var allowAgreedPrice: Boolean

    /**
     * Copies each constructor argument into its mutable property; the list is kept as passed, so
     * changes through the caller's reference show here. As a plain class it has no generated
     * equals or copy.
     */
    init {
        this.code = code
        this.maxPrice = maxPrice
        this.fixedPrice = fixedPrice
        this.isPreference = isPreference
        this.agreedPriceTypes = agreedPriceTypes
        this.allowAgreedPrice = allowAgreedPrice
    }
}
