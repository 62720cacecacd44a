/*
 * Yes/no checks on nullable SubscriberRules. For every check, a null rules object counts as
 * "nothing required".
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules

import es.torsator.pidetaxi.entities.SubscriberRules

object SubscriberRulesUtils {
    /**
     * True only when the rules require an authorization code or a phone number. A flag that is
     * null counts as false.
     */
    fun isSubscriberRulesNotNull(subscriberRules: SubscriberRules?): Boolean {
        if(subscriberRules == null) return false
        if(subscriberRules.isAuthorizationCodeRequired == true) return true
        return if(subscriberRules.isPhoneNumberRequired == true){
            true
        }else{
            false
        }
    }

    fun isSubscriberRuleToAddressRequired(subscriberRules: SubscriberRules?): Boolean{
        return subscriberRules?.isToAddressRequired ?: false
    }

    fun isSubscriberRulesNotNullWithToAddressRule(subscriberRules: SubscriberRules?) = isSubscriberRulesNotNull(subscriberRules) || isSubscriberRuleToAddressRequired(subscriberRules)
}
