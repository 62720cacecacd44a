/*
 * Groups a company's id, name, data, its vehicle payment methods and a taxiOnTheFly flag.
 */
package es.torsator.pidetaxi.entities

data class VehicleResponse(
    val companyId: String,
    val name: String,
    val companyData: CompanyData,
    var paymentMethods: List<VehiclesPaymentMethod>,
    val taxiOnTheFly: Boolean
)
