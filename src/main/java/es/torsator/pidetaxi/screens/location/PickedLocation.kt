/*
 * A picked point's latitude and longitude with its name.
 */
package es.torsator.pidetaxi.screens.location

data class PickedLocation(var latitude: Double, var longitude: Double, var locationName: String)
