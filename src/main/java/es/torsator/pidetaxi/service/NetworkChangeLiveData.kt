/*
 * Holds the latest connectivity flag in one shared LiveData instance that observers watch; update
 * posts the value from any thread.
 */
package es.torsator.pidetaxi.service

import androidx.lifecycle.LiveData

class NetworkChangeLiveData : LiveData<Boolean>() {
    @Synchronized
    fun update(isConnected: Boolean) {
        postValue(isConnected)
    }

    companion object {
        val instance = NetworkChangeLiveData()
    }
}
