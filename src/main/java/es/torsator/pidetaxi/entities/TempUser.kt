/*
 * Mutable holder for four user contact strings, each starting empty.
 */
package es.torsator.pidetaxi.entities

class TempUser {
    var firstName: String = ""
    var lastName: String = ""
    var email: String = ""
    var mobileNumber: String = ""
}
