package es.torsator.pidetaxi.entities

/**
 * Create invoice request.
 */
class CreateInvoiceRequest{
    /**
     * Both fields start null and stay null unless set before sending.
     */
    var taxId: String? = null
    var country: String? = null
}
