/*
 * Shared LiveData of MapData. update posts only non-null values, and cancel marks the current
 * value canceled in place, then reposts it.
 */
package es.torsator.pidetaxi.screens.location

import androidx.lifecycle.LiveData

class MapTrackingLiveData : LiveData<MapData>() {

    companion object {
        val instance = MapTrackingLiveData()
    }

    fun update(mapData: MapData?) {
        if (mapData != null) {
            postValue(mapData)
        }
    }

    fun cancel() {
        if (instance.value != null) {
            instance.value?.canceled = true
            postValue(instance.value)
        }
    }
}
