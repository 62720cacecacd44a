/*
 * Holds a subscriber's profile and a mutable account list that starts empty; Gson maps the JSON
 * key "_id" onto id.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class SubscriberData(
        @SerializedName("_id") var id: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var mobile: String? = null,
        var isPrefilled: Boolean? = null,
        var subscriberAccounts: MutableList<SubscriberAccount> = mutableListOf()
)
