/*
 * Holds one vehicle's description, status, coordinates and Long date; id may be absent.
 */
package es.torsator.pidetaxi.entities

data class Vehicle (
    val id: String? = null,
    val description: String,
    val status: String,
    val lat: Double,
    val long: Double,
    val date: Long
)
