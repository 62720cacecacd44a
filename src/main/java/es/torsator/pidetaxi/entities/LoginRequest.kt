/*
 * Credentials for signing in by e-mail; both fields are non-null.
 */
package es.torsator.pidetaxi.entities

data class LoginRequest(
    var email: String,
    var password: String
)
