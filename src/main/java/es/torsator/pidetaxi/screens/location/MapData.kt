/*
 * A tracking push message plus a canceled flag. The secondary constructor leaves the message null.
 */
package es.torsator.pidetaxi.screens.location

import es.torsator.pidetaxi.entities.TrackingPushMessage

data class MapData(var trackingPushMessage: TrackingPushMessage?, var canceled: Boolean) {
    constructor(canceled: Boolean) : this(null, canceled)
}
