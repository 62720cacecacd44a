/*
 * Callback that receives a chosen point of interest together with its address.
 */
package es.torsator.pidetaxi.screens.poi.listener

import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.POI

interface OnPoiSelectedListener {

    fun onPoiSelected(address: Address, poi: POI)
}
