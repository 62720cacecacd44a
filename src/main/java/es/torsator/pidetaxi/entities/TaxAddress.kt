/*
 * Postal address of a tax profile, split into street, number, city and province.
 */
package es.torsator.pidetaxi.entities

class TaxAddress {
    var streetName: String? = null
    var buildingNumber: String? = null
    var postalCode: String? = null
    var city: String? = null
    var province: String? = null
}
