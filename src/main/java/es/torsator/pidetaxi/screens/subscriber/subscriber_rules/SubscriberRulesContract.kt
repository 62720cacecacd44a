/*
 * Declares the presenter operations the subscriber rules screen uses: yes/no checks on nullable
 * SubscriberRules, finding an account in a list either by account or by id, picking a default cost
 * center, and building a SubscriberConfig from the values the user typed. SubscriberRulesPresenter
 * implements it by passing most calls on to utility objects.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules

import es.torsator.pidetaxi.entities.CustomParams
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.SubscriberRules

interface SubscriberRulesContract{
    interface Presenter{
        fun isSubscriberRulesNotNull(subscriberRules: SubscriberRules?): Boolean
        fun isSubscriberRuleToAddressRequired(subscriberRules: SubscriberRules?): Boolean
        fun isSubscriberRulesNotNullWithToAddressRule(subscriberRules: SubscriberRules?): Boolean
        fun getDefaultCostCenter(costCenters: List<CustomParams>?, subscriberAccount: SubscriberDataAccount): CustomParams?
        fun getDesiredSubscriberInfo(subscriberInfoList: List<SubscriberDataAccount>, subscriberAccount: SubscriberDataAccount): SubscriberDataAccount?
        fun getDesiredSubscriberInfoFromId(subscriberInfoList: List<SubscriberDataAccount>, subscriberAccountId: String): SubscriberDataAccount?
        fun createSubscriberConfigModel(configPassengerName: String?, configPhoneNumber: String?,
                configAuthCode: String?, configTripReason: String?, configVoucherCode: String?,
                configCostCenterId: String?, configCostCenterCompanyCode: String?, configCostCenterName: String?, ceco: String?): SubscriberConfig
    }
}
