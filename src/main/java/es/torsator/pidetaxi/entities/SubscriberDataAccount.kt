/*
 * Holds a subscriber account's fields, each nullable and defaulting to null, so it can be built
 * with no arguments.
 */
package es.torsator.pidetaxi.entities

/**
 * Subscriber id, name and user name are val, so they can only change through copy().
 */
data class SubscriberDataAccount(
        var id: String? = null,
        var companyId: String? = null,
        var companyName: String? = null,
        var email: String? = null,
        val subscriberId: String? = null,
        val subscriberName: String? = null,
        var subscriberUserId: String? = null,
        val subscriberUserName: String? = null,
        // Password
        var password: String? = null,
        // Rules
        var rules: SubscriberRules? = null,
        // Custom parameters
        var customParams: List<CustomParams>? = null
)
