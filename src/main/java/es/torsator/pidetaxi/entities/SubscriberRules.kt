/*
 * Holds three nullable requirement flags with no defaults, so each must be passed, even as null.
 */
package es.torsator.pidetaxi.entities

data class SubscriberRules(
        // Rules
        var isToAddressRequired: Boolean?,
        var isAuthorizationCodeRequired: Boolean?,
        var isPhoneNumberRequired: Boolean?
)
