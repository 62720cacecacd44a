/*
 * Pairs an email with an SMS code; the no-argument constructor sets both to empty strings.
 */
package es.torsator.pidetaxi.entities

data class ActivateSmsRequest(
    var email: String,
    var smsCode: String
) {
    constructor() : this("", "")
}
