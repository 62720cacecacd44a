/*
 * Holds one taxi's driver, vehicle, position, price and timing details, each stored as a nullable
 * string defaulting to null.
 */
package es.torsator.pidetaxi.entities

/**
 * This is a plain class, so equals compares identity and toString prints no fields. Numeric values
 * such as latitude or timeInSeconds must be parsed by callers.
 */
class TaxiData(
        var distanceUnit: String? = null,
        var taxiDriverName: String? = null,
        var distance: String? = null,
        var latitude: String? = null,
        var longitude: String? = null,
        var taxiNumber: String? = null,
        var taxiDriverPhone: String? = null,
        var currencySymbol: String? = null,
        var timeInSeconds: String? = null,
        var vehiclePlateNumber: String? = null,
        var eta: String? = null,
        var vehicleDescription: String? = null,
        var price: String? = null,
        var taxiDriverTaxId: String? = null,
        var pickupDate: String? = null,
        var vehicleId: String? = null,
        var taxiDriverAddress: String? = null,
        var vehicleTag: String? = null,
        var remarks: String? = null,
        var vehicleLicense: String? = null
)
