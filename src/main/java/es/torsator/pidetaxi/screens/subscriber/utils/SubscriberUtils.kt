/*
 * Filters and searches lists of SubscriberDataAccount, and merges in one account saved as JSON in
 * LocalStorage. The merge reads that value and then overwrites it, so a saved account is added
 * only once.
 */
package es.torsator.pidetaxi.screens.subscriber.utils

import com.google.gson.Gson
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.storage.LocalStorage

object SubscriberUtils {
    fun getUserActivatedSubscriberAccounts(
        companyId: String,
        subscriberInfoList: List<SubscriberDataAccount>
    ): MutableList<SubscriberDataAccount> {
        // Keeps entries whose companyId equals the given one, in their original order; the result
        // is empty when none match.
        return subscriberInfoList.filter { it.companyId == companyId } as MutableList<SubscriberDataAccount>
    }

    fun getDesiredSubscriberInfo(
        subscriberInfoList: List<SubscriberDataAccount>,
        subscriberAccount: SubscriberDataAccount
    ): SubscriberDataAccount? {
        // Matches on subscriberId only. If ids repeat, the first match wins; null means no match.
        return subscriberInfoList.firstOrNull {
            it.subscriberId == subscriberAccount.subscriberId
        }
    }

    fun getDesiredSubscriberInfoFromId(
        subscriberInfoList: List<SubscriberDataAccount>,
        subscriberAccountId: String
    ): SubscriberDataAccount? {
        return subscriberInfoList.firstOrNull {
            it.subscriberId == subscriberAccountId
        }
    }

    /**
     * A null input counts as empty. A saved account is appended after the given entries, so two
     * given entries plus one saved account gives three.
     */
    fun updateSubscriberInfoList(subscriberInfoList: List<SubscriberDataAccount>?): List<SubscriberDataAccount> {
        val lastSubscriberInfo = getLastSubscriberInfoSaved()
        val newSubscriberInfoList = mutableListOf<SubscriberDataAccount>().apply {
            if (subscriberInfoList != null) {
                addAll(subscriberInfoList)
            }

            if (lastSubscriberInfo != null && emptyList<SubscriberDataAccount>().isEmpty()) {
                add(lastSubscriberInfo)
            }
        }

        LocalStorage.saveLastSubscriberInfo("")
        return newSubscriberInfoList

    }

    private fun getLastSubscriberInfoSaved(): SubscriberDataAccount? {
        val lastSubscriberInfoJson = LocalStorage.getLastSubscriberInfo()

        // An empty stored string, which updateSubscriberInfoList writes after merging, means there
        // is no saved account.
        return if (lastSubscriberInfoJson.isNotEmpty()) {
            Gson().fromJson(lastSubscriberInfoJson, SubscriberDataAccount::class.java)
        }else {
            null
        }

    }


}
