/*
 * One agreed price type by name, with its payment time as text.
 */
package es.torsator.pidetaxi.entities

data class ZoneConfigAgreedPriceType (
        var name: String,
        var paymentTime: String
        )
