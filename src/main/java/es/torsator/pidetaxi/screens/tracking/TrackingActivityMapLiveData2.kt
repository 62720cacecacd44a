package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.screens.location.MapTrackingLiveData

/**
 * Every read returns the same shared MapTrackingLiveData instance.
 */
val trackingActivityMapLiveData
    get(): MapTrackingLiveData  {
            return MapTrackingLiveData.instance
        }
