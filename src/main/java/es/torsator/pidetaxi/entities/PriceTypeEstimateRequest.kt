/*
 * Mutable request for a price type estimate; every property starts as null, so callers set only
 * what they need after construction.
 */
package es.torsator.pidetaxi.entities

class PriceTypeEstimateRequest {
    var pickupAddress: Address? = null
    var destinationAddress: Address? = null
    var companyId: String? = null
    /**
     * pickupDate is kept as a string, while bookingDate below is a Long.
     */
    var pickupDate: String? = null
    var numberOfBags: Int? = null
    var numberOfPassengers: Int? = null
    var bookingType: Int? = null
    var bookingDate: Long? = null
    var userTimestamp: String? = null
    var agreedPriceType: String? = null
    var includesTolls: Boolean? = null

    var paymentMethod: String? = null

    var subscriberConfig: SubscriberConfig? = null
    var subscriberId: String? = null
    var subscriberUserId: String? = null

    /**
     * Vehicle and driver preferences share the same Preference shape and may each stay null.
     */
    var vehiclePreferences: List<Preference>? = null
    var driverPreferences: List<Preference>? = null
}
