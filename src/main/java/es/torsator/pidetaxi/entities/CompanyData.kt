/*
 * Holds a company's address, website and code, with an optional phone.
 */
package es.torsator.pidetaxi.entities

data class CompanyData(
    var phone: String? = null,

    var address: String,
    var website: String,
    var code: String
)
