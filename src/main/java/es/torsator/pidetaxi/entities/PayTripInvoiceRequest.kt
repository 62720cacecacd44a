/*
 * Body asking for a trip invoice under a tax id and country.
 */
package es.torsator.pidetaxi.entities

class PayTripInvoiceRequest {
    var country: String? = null
    var taxId: String? = null
}
