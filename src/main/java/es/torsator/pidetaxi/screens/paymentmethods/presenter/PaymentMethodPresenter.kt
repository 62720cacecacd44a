/*
 * Supplies the payment-method screens with data from two sources. Saved cards and PayPal accounts
 * come from the stored user. Selections and lists come from Bundle strings holding JSON, which
 * Gson decodes. The support checks scan a PaymentMethod list for an entry whose name matches a
 * PaymentType and that is flagged by both the application and the company. No state is kept
 * between calls.
 */
package es.torsator.pidetaxi.screens.paymentmethods.presenter

import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.PaymentMethod
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.subscriber.utils.SubscriberUtils
import es.torsator.pidetaxi.storage.LocalStorage

class PaymentMethodPresenter {

    /**
     * When no user is stored, or the user has no card list, an empty list is returned instead of
     * null.
     */
    fun getUserCreditCardList(): List<CreditCardInfo> = LocalStorage.getUser()?.creditCardsInfo ?: arrayListOf()

    fun getUserPayPalAccounts(): List<PayPalInfo> = LocalStorage.getUser()?.payPalInfo ?: arrayListOf()

    fun getUserActivatedSubscriberAccounts(subscriberInfoList: List<SubscriberDataAccount>, companyId: String): List<SubscriberDataAccount> =
        SubscriberUtils.getUserActivatedSubscriberAccounts(companyId, subscriberInfoList)

    fun getSelectedPaymentMethodFromBundle(bundle: Bundle?) = bundle?.getString("selectedPaymentMethod")

    /**
     * The JSON under subscriberInfoList is decoded through a TypeToken so the list keeps its
     * element type. A missing bundle or key gives an empty list.
     */
    fun getSubscriberInfoListFromBundle(bundle: Bundle?): List<SubscriberDataAccount> =
        if (bundle != null && bundle.getString("subscriberInfoList") != null)
            Gson().fromJson<MutableList<SubscriberDataAccount>>(
                bundle.getString("subscriberInfoList"),
                object : TypeToken<MutableList<SubscriberDataAccount>>() {}.type
            )
        else arrayListOf()

    /**
     * Returns null when the bundle or its selectedCreditCard string is absent; the PayPal and
     * subscriber readers below follow the same pattern with their own keys.
     */
    fun getSelectedCreditCard(bundle: Bundle?) = if (bundle != null && bundle.getString("selectedCreditCard") != null) {
        Gson().fromJson(bundle.getString("selectedCreditCard"), CreditCardInfo::class.java)
    } else null

    fun getSelectedPayPal(bundle: Bundle?) = if (bundle != null && bundle.getString("selectedPayPal") != null) {
        Gson().fromJson(bundle.getString("selectedPayPal"), PayPalInfo::class.java)
    } else null

    fun getSelectedSubscriber(bundle: Bundle?) = if (bundle != null && bundle.getString("selectedSubscriber") != null) {
        Gson().fromJson(bundle.getString("selectedSubscriber"), SubscriberDataAccount::class.java)
    } else null

    /**
     * There is no empty-list fallback here: with no bundle or no paymentMethods key, Gson receives
     * a null string and returns null.
     */
    fun getSupportedPaymentMethodsFromBundle(bundle: Bundle?) =
        Gson().fromJson<MutableList<PaymentMethod>>(bundle?.getString("paymentMethods"), object : TypeToken<MutableList<PaymentMethod>>() {}.type)

    /**
     * All three conditions must hold on the same entry, so a cash entry the company does not
     * support counts as unsupported; an empty list gives false.
     */
    fun isCashSupported(paymentMethods: List<PaymentMethod>) = paymentMethods.find {
        it.name == PaymentType.CASH.type && it.isSupportedByApplication && it.isSupportedByCompany
    } != null

    fun isCreditInTaxiSupported(paymentMethods: List<PaymentMethod>) = paymentMethods.find {
        it.name == PaymentType.CREDIT_IN_TAXI.type && it.isSupportedByCompany && it.isSupportedByApplication
    } != null

    fun isCreditCardSupported(paymentMethods: List<PaymentMethod>) = paymentMethods.find {
        it.name == PaymentType.CREDIT_CARD.type && it.isSupportedByApplication && it.isSupportedByCompany
    } != null

    fun isPayPalSupported(paymentMethods: List<PaymentMethod>) = paymentMethods.find {
        it.name == PaymentType.PAY_PAL.type && it.isSupportedByApplication && it.isSupportedByCompany
    } != null

    fun isSubscriberSupported(paymentMethods: List<PaymentMethod>) = paymentMethods.find {
        it.name == PaymentType.SUBSCRIBER.type && it.isSupportedByApplication && it.isSupportedByCompany
    } != null

    fun filterPaymentMethods(paymentMethods: List<String>): List<String> {
        val filteredPaymentMethods = ArrayList<String>()
        paymentMethods.forEach {
            if (it != PaymentType.CASH.type) {
                filteredPaymentMethods.add(it)
            }
        }
        return filteredPaymentMethods
    }
}
