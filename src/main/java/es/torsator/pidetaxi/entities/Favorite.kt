/*
 * Saved trip template: pickup and destination addresses, payment method and id, vehicle and driver
 * preferences, notes and company id.
 */
package es.torsator.pidetaxi.entities

data class Favorite(
    var name : String,
    var pickupAddress: Address,
    var destinationAddress: Address,
    var paymentMethod : String,
    var paymentId : String,
    var vehiclePreferences: List<Preference>,
    var driverPreferences: List<Preference>,
    var notes : String,
    var companyId : String

)
