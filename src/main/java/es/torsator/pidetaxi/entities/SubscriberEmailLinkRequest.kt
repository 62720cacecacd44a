/*
 * Carries a single nullable mailToLink string, null until set.
 */
package es.torsator.pidetaxi.entities

class SubscriberEmailLinkRequest {
    var mailToLink: String? = null
}
