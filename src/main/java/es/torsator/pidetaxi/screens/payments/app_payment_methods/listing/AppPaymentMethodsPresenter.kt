/*
 * Feeds the view the payment-method names stored in the app settings, and removes cash from a list
 * of names.
 */
package es.torsator.pidetaxi.screens.payments.app_payment_methods.listing

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.storage.LocalStorage

class AppPaymentMethodsPresenter : BasePresenterImpl<AppPaymentMethodsContract.View, AppPaymentMethodsRepo>(),
    AppPaymentMethodsContract.Presenter {

    override var repository = AppPaymentMethodsRepo()

    override fun getAppSettings() {
        val appSettingsResponse: AppSettingsResponse? = LocalStorage.getAppSettingsFromStorage()
        // Nothing reaches the view when no settings are stored or they hold no payment methods, so
        // the list is never built.
        appSettingsResponse?.paymentMethods?.let { supportedPaymentMethods ->
            mView?.onGettingAppPaymentMethodsSuccess(supportedPaymentMethods)
        }
    }

    /**
     * Keeps order and duplicates; for example, names for cash, card and PayPal yield card then
     * PayPal.
     */
    override fun filterPaymentMethods(paymentMethods: List<String>): List<String> {
        val filteredPaymentMethods = arrayListOf<String>()
        for (paymentMethod in paymentMethods) {
            if (paymentMethod != PaymentType.CASH.type) {
                filteredPaymentMethods.add(paymentMethod)
            }
        }
        return filteredPaymentMethods
    }

}
