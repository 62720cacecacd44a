/*
 * Holds a registration reply whose id, names and activationMethod are all required non-null.
 */
package es.torsator.pidetaxi.entities

data class RegisterResponse (
    var id: String,
    var firstName: String,
    var lastName: String,
    var activationMethod: String
)
