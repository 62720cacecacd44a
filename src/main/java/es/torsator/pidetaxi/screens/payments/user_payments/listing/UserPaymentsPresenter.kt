/*
 * Drives the payment listing screen. Network requests go through UserPaymentsRepo, and each result
 * is mapped to one view callback; loading is shown before a request and hidden on both success and
 * error. PayPal accounts, subscriber accounts and the app's payment methods are read from
 * LocalStorage with no network call. Every view call goes through mView?., so nothing happens
 * while the view is null.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.listing

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.payments.utils.PaymentMethodModel
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.ErrorCode

class UserPaymentsPresenter: BasePresenterImpl<UserPaymentsContract.View, UserPaymentsRepo>(), UserPaymentsContract.Presenter {



    override var repository = UserPaymentsRepo()

    /**
     * On failure the view gets two calls: onGettingUserPaymentsFailed for its own state, then
     * showError with the message looked up from the error code, or null when the code is null.
     */
    override fun getUserPayments(page: Int) {
        mView?.showLoading()
        repository.getUserPayments(page, object: ResultListener<ListBaseResponse<List<CreditCardInfo>>> {
            override fun onSuccess(data: ListBaseResponse<List<CreditCardInfo>>) {
                mView?.hideLoading()
                mView?.showUserCreditCards(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onGettingUserPaymentsFailed()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        })
    }

    override fun deleteSubscriberAccount(subscriberId: String) {
        mView?.showLoading()
        repository.deleteSubscriberAccount(subscriberId, object: ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onDeletePaymentSuccess()

            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // 11001: the server refused to remove this payment method
                when(businessError.errorCode) {
                    // Only PAYMENT_ALREADY_ASSIGNED_TO_TRIP gets the subscriber-specific error.
                    // Any other code, including null, falls through to the generic message.
                    ErrorCode.PAYMENT_ALREADY_ASSIGNED_TO_TRIP -> mView?.showRemoveSubscriberError()
                    else ->  mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            }

        })
    }

    override fun deletePayment(paymentMethod: PaymentMethodModel) {
        mView?.showLoading()
        repository.deletePayment(paymentMethod.id, object: ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onDeletePaymentSuccess()

            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                when(businessError.errorCode) {
                    // Unlike the subscriber case, the payment method that failed is passed back to
                    // the view.
                    ErrorCode.PAYMENT_ALREADY_ASSIGNED_TO_TRIP -> mView?.showRemovePaymentError(paymentMethod)
                    else ->  mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            }

        })
    }

    /**
     * Reads the stored user on every call. A missing user or a missing PayPal list yields a new
     * empty ArrayList.
     */
    override fun getPayPalAccounts(): List<PayPalInfo> {
        return LocalStorage.getUser()?.payPalInfo ?: ArrayList()
    }

    override fun getSubscriberAccounts(): List<SubscriberDataAccount>? {
        return LocalStorage.getUser()?.subscriberData
    }

    /**
     * The view is told the methods only when both the app settings and their paymentMethods list
     * are stored. Otherwise the view gets no callback at all.
     */
    override fun getAppSettings() {
        val appSettings = LocalStorage.getAppSettingsFromStorage()
        val paymentMethods = appSettings?.paymentMethods
        paymentMethods?.let {
            mView?.onGettingAppPaymentMethodsSuccess(it)
        }
    }

    /**
     * Removes every entry equal to PaymentType.CASH.type and keeps the order and duplicates of all
     * others. An empty input gives an empty list. Example: [the cash type, "X", "X"] returns ["X",
     * "X"].
     */
    override fun filterPaymentMethods(paymentMethods: List<String>): List<String> {
        val filteredList = ArrayList<String>()
        paymentMethods.forEach {
            if (it!=PaymentType.CASH.type)
                filteredList.add(it)
        }
        return filteredList
    }

}
