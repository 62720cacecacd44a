package es.torsator.pidetaxi.entities

/**
 * A point of interest of a company; geometry.coordinates is [longitude, latitude].
 */
data class POI(
    var id: String? = null,
    var name: String? = null,
    var geometry: Geometry? = null
)
