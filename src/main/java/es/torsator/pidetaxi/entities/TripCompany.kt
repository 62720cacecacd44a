/*
 * Describes the company serving a trip: identity, contact, timezone, tax rate and dispatcher
 * settings.
 */
package es.torsator.pidetaxi.entities

/**
 * Only companyData and sendTaxProfileDataToDispatcher default to null; canIssueInvoicing is
 * nullable but must be passed explicitly.
 */
data class TripCompany(
    var id: String,
    var name: String,
    var dispatcherName: String,
    var contactPersonEmail: String,
    var timezone: String,
    var taxRatePercentage: Int,
    var dispatcherConfiguration: DispatcherConfig,
    var companyData: CompanyData? = null,
    var canIssueInvoicing: Boolean?,
    val sendTaxProfileDataToDispatcher: Boolean? = null
)
