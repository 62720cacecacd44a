/*
 * Booking configuration for a zone: two mandatory-field flags plus accepted payment methods.
 */
package es.torsator.pidetaxi.entities

data class ZoneConfig (
        var isBagsMandatory: Boolean,
        var isPassengersMandatory: Boolean,
        var paymentMethods: List<ZoneConfigPaymentMethods>
)
