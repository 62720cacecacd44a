/*
 * Registers a card with the PayTPV gateway, then stores the result through the app's payment API.
 * connectWithPTPV configures PTPVApiClient and calls addUser, then calls infoUser with the add
 * response. It builds a CreditCardInfo from both responses and hands it to addPayment, which posts
 * it through loadNetwork. A failure at any stage calls onError on the same resultListener, and no
 * later stage runs.
 */
package es.torsator.pidetaxi.screens.payments.creditcard.add

import com.paytpv.androidsdk.Interfaces.PTPVCallbacks
import com.paytpv.androidsdk.Model.Basic.PTPVCard
import com.paytpv.androidsdk.Model.Basic.PTPVConfiguration
import com.paytpv.androidsdk.Model.Basic.PTPVError
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVAddUser
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVInfoUser
import com.paytpv.androidsdk.PTPVApiClient
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.CreditCardData
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.PaymentApiManager
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.utils.ErrorCode

class AddCreditCardRepo : BaseRepo() {

    /**
     * Sends the card to the backend; a failed request passes its BusinessError through unchanged.
     */
    fun addPayment(creditCardInfo: CreditCardInfo, resultListener: ResultListener<CreditCardInfo>) {
        loadNetwork(
            PaymentApiManager.addPayment(creditCardInfo),
            object : ResponseCallback<ResponseEntity<CreditCardInfo>>() {
                override fun onSuccess(data: ResponseEntity<CreditCardInfo>) {
                    // A response without an entity reaches onError.
                    data.entity?.let {
                        resultListener.onSuccess(it)
                    } ?: resultListener.onError(BusinessError())
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            })
    }

    fun connectWithPTPV(
        userName: String,
        ccNumber: String,
        cvv: String,
        expiryDate: String,
        merchantCode: String,
        terminal: String,
        password: String,
        resultListener: ResultListener<CreditCardInfo>
    ) {
        // The card SDK expects the expiry date without the separator at index 2
        val cardExpiryDate = StringBuilder(expiryDate).deleteCharAt(2).toString()
        // For "12/25" this gives "1225". An expiryDate shorter than three characters throws before
        // any gateway call. The unmodified value is still used for expirationDate below.
        val card = PTPVCard(ccNumber, cardExpiryDate, cvv)
        val apiClient = PTPVApiClient.getInstance(PideTaxiApp.context)
        val config =
            PTPVConfiguration.PTPVConfigurationBuilder(merchantCode, terminal, password).setJetId("")
                .build()
        // The credentials are applied to the client before addUser, so the request runs under this
        // merchant code, terminal and password.
        apiClient.configuration = config
        apiClient.addUser(card, object : PTPVCallbacks.AddUserResponse {
            override fun returnAddUserResponse(addUserResponse: PTPVAddUser?) {
                // infoUser receives the possibly null add response. Card details come from its
                // result, while the user id and token come from addUserResponse.
                apiClient.infoUser(addUserResponse, object : PTPVCallbacks.InfoUserResponse {
                    override fun returnInfoUserResponse(infoUserResponse: PTPVInfoUser?) {
                        // Missing fields stay null. cardNumberLastThreeDigits takes the final
                        // three characters, so a number ending in "0004" gives "004", and a number
                        // shorter than three characters throws.
                        val creditCardData = CreditCardData(
                            userId = addUserResponse?.userId,
                            userToken = addUserResponse?.userToken,
                            cardBrand = infoUserResponse?.cardBrand,
                            cardType = infoUserResponse?.cardBrand,
                            cardCountry = infoUserResponse?.cardIso,
                            cardNumberLastThreeDigits = infoUserResponse?.number?.substring(
                                infoUserResponse.number.length - 3
                            ),
                            expirationDate = expiryDate
                        )
                        val creditCardInfo = CreditCardInfo(
                            name = userName,
                            type = PaymentType.CREDIT_CARD.type,
                            data = creditCardData
                        )
                        // The card is stored on the backend only after both gateway calls succeed,
                        // and that result goes to the same resultListener.
                        addPayment(creditCardInfo, resultListener)
                    }

                    // An info lookup error reaches resultListener the same way as an add error.
                    override fun returnInfoUserError(error: PTPVError?) {
                        val businessError = BusinessError()
                        // A numeric gateway code such as "1004" becomes 1004. A null error or a
                        // non-numeric code falls back to ERROR_ADD_CREDIT_CARD, so errorCode is
                        // never null at the !! below.
                        businessError.errorCode = error?.error?.toIntOrNull() ?: ErrorCode.ERROR_ADD_CREDIT_CARD
                        // The result of getErrorMessage is looked up as a string resource, so
                        // errorMessage holds readable text.
                        businessError.errorMessage = PideTaxiApp.context.getString(
                            BusinessError.getErrorMessage(businessError.errorCode!!)
                        )
                        resultListener.onError(businessError)
                    }
                })
            }

            // An add failure is built the same way as the info failure above, and neither infoUser
            // nor addPayment is called.
            override fun returnAddUserError(error: PTPVError?) {
                val businessError = BusinessError()
                businessError.errorCode = error?.error?.toIntOrNull() ?: ErrorCode.ERROR_ADD_CREDIT_CARD
                businessError.errorMessage = PideTaxiApp.context.getString(
                    BusinessError.getErrorMessage(businessError.errorCode!!)
                )
                resultListener.onError(businessError)
            }
        })
    }

}
