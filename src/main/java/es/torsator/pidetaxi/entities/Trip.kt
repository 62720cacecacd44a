/*
 * A trip with every field nullable, so a payload that omits any field still decodes.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

/**
 * A trip as the trip lists and the trip push messages carry it.
 */
class Trip {
    var id: String? = null
    var status: Int? = null
    var bookingDate: String? = null
    var pickupAddress: Address? = null
    var destinationAddress: Address? = null
    var paymentMethod: String? = null
    var paymentId: String? = null
    var paid: Boolean? = null
    var paymentTime: String? = null
    var tripType: String? = null
    var vehiclePreferences: List<Preference>? = null
    var isAgreedPrice: Boolean? = null
    var agreedPriceType: String? = null
    var cancellationReason: String? = null
    /**
     * Gson reads this field from the JSON key "Company" with a capital C, while the other keys
     * match their property names.
     */
    @SerializedName("Company")
    var company: TripCompany? = null
}
