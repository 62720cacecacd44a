/*
 * Holds a user's name, email, phone, status, language, payment methods and saved cards, accounts
 * and places.
 */
package es.torsator.pidetaxi.entities

import java.util.ArrayList

data class User(
    var firstName: String,
    var lastName: String,
    val email: String,
    var countryCode: String,
    var mobileNumber: String,
    var status: Int,
    var previousStatus: Int,
    var lang: String,
    var paymentMethods: ArrayList<String>,
    var creditCardsInfo: List<CreditCardInfo>?,
    var subscriberData: MutableList<SubscriberDataAccount>? = ArrayList(),
    var payPalInfo: List<PayPalInfo>?,
    var favoritePlaces: MutableList<FavoritePlace>?
)
