/*
 * Body for editing the profile: names, language and mobile number.
 */
package es.torsator.pidetaxi.entities

class UpdateProfileRequest {
    var firstName: String? = null
    var lastName: String? = null
    var lang: String? = null
    var countryCode: String? = null
    var mobileNumber: String? = null
}
