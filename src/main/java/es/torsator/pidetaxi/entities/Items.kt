/*
 * Holds an item's code, description and order; every field defaults to null.
 */
package es.torsator.pidetaxi.entities

data class Items(
    var code: String? = null,
    var description: String? = null,
    var order: Int? = null
)
