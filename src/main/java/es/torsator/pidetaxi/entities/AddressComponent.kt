/*
 * Address part with nullable long and short names and type tags, empty by default.
 */
package es.torsator.pidetaxi.entities

data class AddressComponent(
    var long_name: String? = null,
    var short_name: String? = null,
    var types: Collection<String> = mutableListOf()
)
