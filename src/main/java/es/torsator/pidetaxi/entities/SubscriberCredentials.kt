/*
 * Pairs an id with a password, both required non-null strings.
 */
package es.torsator.pidetaxi.entities

data class SubscriberCredentials(
    var id: String,
    var password: String
)
