/*
 * Body for saving a favourite place: its name and address only.
 */
package es.torsator.pidetaxi.entities

class FavoritePlaceRequest {
    var name: String? = null
    var address: Address? = null
}
