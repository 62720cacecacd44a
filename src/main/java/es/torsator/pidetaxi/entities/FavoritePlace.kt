/*
 * A saved place of the user: its id, name and address.
 */
package es.torsator.pidetaxi.entities

data class FavoritePlace(
    var id: String? = null,
    var name: String? = null,
    var address: Address? = null
)
