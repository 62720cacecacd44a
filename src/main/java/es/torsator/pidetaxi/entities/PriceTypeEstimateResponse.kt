/*
 * Holds one price estimate: a required price, plus optional currency, distance, ETA, route and
 * toll details that all default to null.
 */
package es.torsator.pidetaxi.entities

data class PriceTypeEstimateResponse (
    var price: Double,
    var currencySymbol: String ?= null,
    var distance: String ?= null,
    var distanceUnit: String ?= null,
    var eta: String ?= null,
    var route: String ?= null,
    var estimatedRouteId: Int ?= null,
    var tollsPrice: Double ?= null,
    var includesTolls: Boolean ?= null
)
