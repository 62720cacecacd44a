/*
 * Gson maps the JSON "results" array onto the geocode list.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class GeoCodeData (@SerializedName("results") var geocode: List<Geocode>)
