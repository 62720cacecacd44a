/*
 * Holds a company's identity, contact person, payment methods and optional feature flags.
 */
package es.torsator.pidetaxi.entities

/**
 * Only preferences defaults to an empty list; currency, subscriberInfo, companyData and every
 * Boolean flag default to null, while promos must be passed even when null.
 */
data class Company(
    var id: String,
    var name: String,
    var logo: String,
    var contactPersonEmail: String,
    var contactPersonName: String,
    var currency: String? = null,
    var currencyIso: String? = null,
    var paymentMethods: List<PaymentMethod>,
    var preferences: List<Preference>? = ArrayList(),
    var promos: List<Promo>?,
    var subscriberInfo: List<SubscriberDataAccount>? = null,
    var companyData: CompanyData? = null,
    var canIssueInvoicing: Boolean? = null,
    var hasCalculator: Boolean? = null,
    var canScheduleTrip: Boolean? = null,
    var isDestinationMandatory: Boolean? = null,
    var denySimultaneousTrips: Boolean? = null,
    var sendTaxProfileDataToDispatcher: Boolean? = null,
    var taxiOnTheFly: Boolean? = null
)
