/*
 * An estimate result where only price is required and non-null; the other fields default to null.
 */
package es.torsator.pidetaxi.entities

data class TaxiMeterEstimateResponse(
        var price: String,
        var distance: String? = null,
        var distanceUnit: String? = null,
        var eta: String? = null,
        var route: String? = null
)
