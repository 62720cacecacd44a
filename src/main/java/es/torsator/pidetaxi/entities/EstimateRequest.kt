/*
 * Mutable estimate request whose addresses, company id and pickup date all start null.
 */
package es.torsator.pidetaxi.entities

class EstimateRequest {
    var pickupAddress: Address? = null
    var destinationAddress: Address? = null
    var companyId: String? = null
    var pickupDate: String? = null
}
