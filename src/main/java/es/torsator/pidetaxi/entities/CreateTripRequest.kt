/*
 * Carries the fields for a trip-creation call. Every field is nullable and stays null until set.
 * toString renders the fields over several lines and masks the subscriber password.
 */
package es.torsator.pidetaxi.entities

/**
 * Create trip request.
 */
class CreateTripRequest{

    var companyId: String? = null
    var bookingType: Int? = null
    var bookingDate: Long? = null
    var paymentMethod: String? = null
    var paymentId: String? = null
    var pickupAddress: Address? = null
    var destinationAddress: Address? = null
    var remarks: String? = null
    var tripType: String? = null
    var vehiclePreferences: List<Preference>? = null
    var driverPreferences: List<Preference>? = null
    var promoId: String? = null
    var subscriberId: String? = null
    /**
     * toString prints *** here whenever this is non-null, so the text form does not carry the
     * value.
     */
    var subscriberPassword: String? = null
    var subscriberConfig: SubscriberConfig? = null
    var userTimezone: String? = null
    var vehicleIDToPreAssign: String? = null
    var routeId: Int? = null
    var agreedPrice: Double? = null
    var numberOfPassengers: Int? = null
    var numberOfBags: Int? = null
    var agreedPriceType: String? = null
    var includesTolls: Boolean? = null
    var subscriberUserId: String? = null

    /**
     * Builds a multi-line text with every field except userTimezone and subscriberUserId. The
     * password is shown as "null" or "***" depending only on whether it is set.
     */
    override fun toString():String{
        return "CreateTripRequest[" +
                "companyId:$companyId, bookingType:$bookingType,\nbookingDate:$bookingDate, paymentMethod:$paymentMethod, paymentId:$paymentId, pickupAddress:$pickupAddress,\n" +
                "destinationAddress:$destinationAddress, remarks:$remarks, tripType:$tripType, vehiclePreferences:$vehiclePreferences,\n" +
                "driverPreferences:$driverPreferences, promoId:$promoId, subscriberId:$subscriberId, subscriberPassword:${if (subscriberPassword == null) "null" else "***"},\n" +
                "subscriberConfig:$subscriberConfig, vehicleIDToPreAssign:$vehicleIDToPreAssign, routeId:$routeId, agreedPrice:$agreedPrice, \n" +
                "numberOfPassengers:$numberOfPassengers, numberOfBags:$numberOfBags, agreedPriceType:$agreedPriceType, includesTolls:$includesTolls]"
    }

}
