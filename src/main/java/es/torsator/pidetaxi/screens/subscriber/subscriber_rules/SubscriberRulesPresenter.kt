/*
 * Implements the contract by passing rule checks to SubscriberRulesUtils and account lookups to
 * SubscriberUtils, so the presenter keeps no state of its own. SubscriberRulesDialog creates its
 * own instance and uses it to turn the validated form fields into a SubscriberConfig.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_rules

import es.torsator.pidetaxi.entities.CustomParams
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.SubscriberRules
import es.torsator.pidetaxi.screens.subscriber.utils.SubscriberUtils

class SubscriberRulesPresenter: SubscriberRulesContract.Presenter {

    override fun isSubscriberRulesNotNull(subscriberRules: SubscriberRules?) = SubscriberRulesUtils.isSubscriberRulesNotNull(subscriberRules)

    override fun isSubscriberRuleToAddressRequired(subscriberRules: SubscriberRules?) = SubscriberRulesUtils.isSubscriberRuleToAddressRequired(subscriberRules)

    override fun isSubscriberRulesNotNullWithToAddressRule(subscriberRules: SubscriberRules?) = SubscriberRulesUtils.isSubscriberRulesNotNullWithToAddressRule(subscriberRules)

    override fun getDesiredSubscriberInfo(subscriberInfoList: List<SubscriberDataAccount>, subscriberAccount: SubscriberDataAccount) = SubscriberUtils.getDesiredSubscriberInfo(subscriberInfoList, subscriberAccount)

    override fun getDesiredSubscriberInfoFromId(subscriberInfoList: List<SubscriberDataAccount>, subscriberAccountId: String) = SubscriberUtils.getDesiredSubscriberInfoFromId(subscriberInfoList, subscriberAccountId)

    /**
     * Returns null for any input.
     */
    override fun getDefaultCostCenter(costCenters: List<CustomParams>?, subscriberAccount: SubscriberDataAccount): CustomParams? {
        subscriberAccount.customParams

        return null
    }

    /**
     * Builds a new SubscriberConfig with notificationPhoneNumber taken from configPhoneNumber and
     * authorizationCode from configAuthCode. Nulls are copied as they are, so a hidden field stays
     * null in the result.
     */
    override fun createSubscriberConfigModel(configPassengerName: String?,
                                             configPhoneNumber: String?,
                                             configAuthCode: String?,
                                             configTripReason: String?,
                                             configVoucherCode: String?,
                                             configCostCenterId: String?,
                                             configCostCenterCompanyCode: String?,
                                             configCostCenterName: String?,
                                             ceco: String?): SubscriberConfig {
        val result = SubscriberConfig()

        result.notificationPhoneNumber = configPhoneNumber
        result.authorizationCode = configAuthCode

        return result
    }

}
