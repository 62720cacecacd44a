/*
 * Mutable holder pairing push message metadata with tracking info and a trip id, all initially
 * null.
 */
package es.torsator.pidetaxi.entities

class TrackingPushMessage{
    var gcmMessageId: String? = null
    var success: Boolean? = null
    var topic: String? = null
    var trackingInfo: TrackingInfo? = null
    var tripId: String? = null
}
