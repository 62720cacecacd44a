/*
 * Reply to creating an invoice, carrying the id of the service.
 */
package es.torsator.pidetaxi.entities

data class CreateInvoiceResponse(
    var serviceId: String
)
