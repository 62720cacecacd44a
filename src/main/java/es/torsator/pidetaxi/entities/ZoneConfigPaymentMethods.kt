/*
 * Payment method code together with the agreed price types it allows.
 */
package es.torsator.pidetaxi.entities

data class ZoneConfigPaymentMethods (
        var code: String,
        var agreedPriceTypes: List<ZoneConfigAgreedPriceType>
        )
