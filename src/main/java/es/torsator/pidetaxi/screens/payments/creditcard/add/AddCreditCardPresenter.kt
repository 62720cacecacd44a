/*
 * Forwards the card form to AddCreditCardRepo and turns its single callback into view updates. On
 * either outcome the loading indicator is hidden first, then the view gets the stored card or an
 * error message. Every view call is skipped while mView is null.
 */
package es.torsator.pidetaxi.screens.payments.creditcard.add

import android.util.Log
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.utils.ErrorCode

class AddCreditCardPresenter : BasePresenterImpl<AddCreditCardContract.View, AddCreditCardRepo>(),
    AddCreditCardContract.Presenter {

    override lateinit var repository: AddCreditCardRepo

    init {
        // The repository is assigned at construction, so the lateinit property is set before any
        // connectWithPTPV call.
        repository = AddCreditCardRepo()
    }

    override fun connectWithPTPV(
        userName: String,
        ccNumber: String,
        cvv: String,
        expiryDate: String,
        merchantCode: String,
        terminal: String,
        password: String,
    ) {
        repository.connectWithPTPV(userName, ccNumber, cvv, expiryDate, merchantCode, terminal, password, object :
            ResultListener<CreditCardInfo> {
            override fun onSuccess(data: CreditCardInfo) {
                mView?.hideLoading()
                Log.d("AddCreditCardPresenter", ">> data? -> $data")
                mView?.onAddPaymentSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                Log.d("AddCreditCardPresenter", ">> BusinessError -> $businessError")
                when (businessError.errorCode) {
                    // A gateway INVALID_DATA code is shown with the user-facing invalid-card
                    // message instead of its own.
                    ErrorCode.INVALID_DATA -> {
                        mView?.showError(BusinessError.getErrorMessage(ErrorCode.USER_INVALID_CREDIT_CARD))
                    }
                    else -> mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            }
        })
    }

}
