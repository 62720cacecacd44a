package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName
import es.torsator.pidetaxi.screens.payments.utils.TripType

/**
 * Gson fills this class by reflection without calling the constructor, so the Kotlin defaults
 * (tripType = NORMAL, price = 0.0) are not applied on parsing and a missing JSON field leaves even
 * non-null String properties holding null. The NOT NULL marks record what the data is expected to
 * carry, not a check made here.
 */
class TripDetails(
        var id: String, // NOT NULL
        var pickupAddress: Address,
        var destinationAddress: Address?,
        var bookingDate: String, // NOT NULL
        var remarks: String, // NOT NULL
        var vehiclePreferences: List<Preference>?,
        var driverPreferences: List<Preference>,
        var driverLevel: Int, // NOT NULL
        var numberOfPassengers: Int, // NOT NULL
        var numberOfBags: Int, // NOT NULL
        var paymentMethod: String, // NOT NULL
        var bookingType: Int, // NOT NULL
        var vehicleIDToPreAssign: String, // NOT NULL
        var previousStatus: String?,
        var status: Int, // NOT NULL
        var scheduledOccuredAt: String, // NOT NULL
        var dispatcherTripId: String, // NOT NULL
        var searchingOccuredAt: String, // NOT NULL
        var dispatchedOccuredAt: String, // NOT NULL
        var onTheWayOccuredAt: String, // NOT NULL
        var arrivedOccuredAt: String, // NOT NULL
        var clientNoShowOccuredAt: String, // NOT NULL
        var clientInTaxiOccuredAt: String, // NOT NULL
        var finishedOccuredAt: String, // NOT NULL
        var canceledOccuredAt: String, // NOT NULL
        var applicationId: String, // NOT NULL
        var companyId: String, // NOT NULL
        var clientId: String, // NOT NULL
        var rate: Rating? = null,
        var clientEmail: String, // NOT NULL
        var distance: String?,
        var eta: String?,
        var price: Double? = 0.0,
        var currency: String?,
        var currencyIso: String?,
        var finalPrice: Double? = 0.0,
        var baseAmount: Double, // NOT NULL
        var timeInSeconds: String?,
        var pickupDate: String, // NOT NULL
        var vehicleId: String, // NOT NULL
        var taxiNumber: String, // NOT NULL
        var vehicleTag: String, // NOT NULL
        var vehicleDescription: String?,
        var vehicleLicense: String, // NOT NULL
        var vehiclePlateNumber: String?,
        var taxiDriverName: String?,
        var taxiDriverTaxId: String, // NOT NULL
        var taxiDriverAddress: String, // NOT NULL
        var taxiDriverPhone: String, // NOT NULL
        var paid: Boolean, // NOT NULL
        var paymentId: String, // NOT NULL
        @SerializedName("created_at") var createdAt: String, // NOT NULL
        @SerializedName("updated_at") var updatedAt: String, // NOT NULL
        @SerializedName("Company") var tripCompany: TripCompany?,
        @SerializedName("Resources") val resources: List<Resource>,
        var tripType: String? = TripType.NORMAL.type,
        var subscriberId: String? = null,
        var subscriberUserId: String? = null,
        var subscriberPassword: String? = null,
        var subscriberConfig: SubscriberDataAccount?,
        var isAgreedPrice: Boolean? = null,
        var routeId: String? = null,
        var agreedPrice: Double? = null,
        var agreedPriceType: String? =  null,
        var includesTolls : Boolean? = null
) {
    // The text is labelled "SubscriberConfig" although it describes a trip, so searching logs by
    // class name will not find it. Only a subset of fields is printed: timestamps, driver and
    // vehicle details, clientEmail, routeId and agreedPrice are left out.
    override fun toString(): String {
        // Nullable fields print as the word "null" through string templates instead of throwing.
        // Nested objects print through their own toString, so their output depends on how those
        // types define it.
        return "SubscriberConfig[ id:$id, pickupAddress:$pickupAddress, destinationAddress:$destinationAddress, bookingDate:$bookingDate, remarks:$remarks, vehiclePreferences:$vehiclePreferences, driverPreferences:$driverPreferences, driverLevel:$driverLevel, numberOfPassengers:$numberOfPassengers, numberOfBags:$numberOfBags, paymentMethod:$paymentMethod, bookingType:$bookingType, previousStatus:$previousStatus, status:$status, companyId:$companyId, distance:$distance, eta:$eta, price:$price, currency:$currency, finalPrice:$finalPrice, paymentId:$paymentId, tripCompany:$tripCompany, resources:$resources," +
                " tripType:$tripType, subscriberId:$subscriberId, subscriberUserId:$subscriberUserId, subscriberPassword:${if (subscriberPassword == null) "null" else "***"}, subscriberConfig:${if (subscriberConfig == null) "null" else "***"}, isAgreedPrice:$isAgreedPrice, includesTolls:$includesTolls]"
    }
}
