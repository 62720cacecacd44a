/*
 * Read-only settings: name, logo, payment method list, and an update flag that may be null.
 */
package es.torsator.pidetaxi.entities

data class AppSettingsResponse(
    val name: String,
    val logo: String,
    val paymentMethods: List<String>,
    val updateApp: Boolean?
)
