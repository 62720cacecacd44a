/*
 * Holds an optional location, an optional coordinate list, or both; each defaults to null.
 */
package es.torsator.pidetaxi.entities

data class Geometry(var location: GeoLocation? = null, var coordinates: List<Double>? = null)
