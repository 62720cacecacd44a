package es.torsator.pidetaxi.entities

/**
 * A tax (billing) profile: a tax id in a country, with the business name and address.
 */
class TaxData {
    /**
     * Every field may be null, the nested taxAddress included.
     */
    var taxId: String? = null
    var country: String? = null
    var businessName: String? = null
    var taxAddress: TaxAddress? = null
}
