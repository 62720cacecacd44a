/*
 * Pairs a link token with its mailToLink; both start null.
 */
package es.torsator.pidetaxi.entities

class SubscriberEmailVerificationRequest {
    var linkToken: String? = null
    var mailToLink: String? = null
}
