/*
 * Stored card details: brand, type, country, expiry and the last three card digits.
 */
package es.torsator.pidetaxi.entities

data class CreditCardData(
    var userId: String? = null,
    var userToken: String? = null,
    var cardBrand: String? = null,
    var cardType: String? = null,
    var cardCountry: String? = null,
    var cardNumberLastThreeDigits: String? = null,
    var expirationDate: String? = null
)
