/*
 * A marker's latitude, longitude and the image resource to draw.
 */
package es.torsator.pidetaxi.screens.location

data class MarkerLocation(
    var latitude: Double,
    var longitude: Double,
    var imageResource: Int
)
