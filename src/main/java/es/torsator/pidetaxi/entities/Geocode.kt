/*
 * One geocoding result whose fields all default to empty values or null geometry.
 */
package es.torsator.pidetaxi.entities

data class Geocode(
    var types: Collection<String> = ArrayList<String>(),
    var formatted_address: String = "",
    var address_components: Collection<AddressComponent> = ArrayList<AddressComponent>(),
    var geometry: Geometry? = null
)
