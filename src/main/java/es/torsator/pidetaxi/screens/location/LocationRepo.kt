/*
 * Repository that asks PlacesApiManager for address details of a coordinate string. It passes the
 * request to BaseRepo.loadNetwork together with the success and error callbacks.
 */
package es.torsator.pidetaxi.screens.location

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.network.manager.PlacesApiManager

class LocationRepo : BaseRepo() {

    fun getAddressDetailsByLating(
        key: String,
        lating: String,
        success: (data: GeoCodeData) -> Unit,
        error: (t: Throwable) -> Unit
    ) {
        loadNetwork(PlacesApiManager.getAddressDetailsByLating(key, lating), success, error)
    }
}
