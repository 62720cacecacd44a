/*
 * Holds one vehicle list that all observers share through instance.
 */
package es.torsator.pidetaxi.screens.main.radar

import androidx.lifecycle.MutableLiveData

import es.torsator.pidetaxi.entities.Vehicle

class RadarLiveData : MutableLiveData<List<Vehicle>>() {

    fun update(vehicles: List<Vehicle>?) {
        // A null list is ignored, and postValue lets background threads call this.
        vehicles?.let {
            postValue(vehicles)
        }
    }

    companion object {
        val instance:  RadarLiveData= RadarLiveData()
    }
}
