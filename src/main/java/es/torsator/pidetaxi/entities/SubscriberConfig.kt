/*
 * Mutable holder for an authorization code, a notification phone number and custom parameters, all
 * nullable and null until set.
 */
package es.torsator.pidetaxi.entities

class SubscriberConfig {
    var authorizationCode: String? = null
    var notificationPhoneNumber: String? = null
    var customParams: CustomParams? = null

    /**
     * Unset fields print as "null", and customParams is rendered by its own toString.
     */
    override fun toString(): String {
        return "SubscriberConfig[ authorizationCode:" + authorizationCode + ", notificationPhoneNumber:" + notificationPhoneNumber + ", customParams:" + customParams + "]"
    }

}
