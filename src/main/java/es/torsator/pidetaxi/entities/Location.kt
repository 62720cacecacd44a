/*
 * A point as latitude and longitude, either of which may be null.
 */
package es.torsator.pidetaxi.entities

data class Location(
    var latitude: Double? = null,
    var longitude: Double? = null
)
