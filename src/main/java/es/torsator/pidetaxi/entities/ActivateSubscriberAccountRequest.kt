/*
 * Body for activating a subscriber account; any field may stay null.
 */
package es.torsator.pidetaxi.entities

class ActivateSubscriberAccountRequest {
    var subscriberId: String? = null
    var subscriberUserId: String? = null
    var email: String? = null
    var companyId: String? = null
    var password: String? = null
}
