/*
 * Holds the email step's data work. Saving merges the email into the stored temporary registration
 * user, creating one if none exists. Verifying calls the server through loadNetwork and converts
 * the ResponseCallback outcomes into ResultListener calls for the presenter.
 */
package es.torsator.pidetaxi.screens.register.emailactivity

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TempUser
import es.torsator.pidetaxi.entities.VerifyEmailResponse
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.storage.LocalStorage

class EmailRepo : BaseRepo() {
    fun saveEmailInTempUser(email: String) {
        // Reading and changing the stored temp user, instead of writing a new one, keeps any
        // fields already saved by other steps.
        val tempUser = LocalStorage.getTempUserForRegistration() ?: TempUser()
        tempUser.email = email
        LocalStorage.saveTempUserForRegistration(tempUser)
    }

    fun verifyEmail(email: String, resultListener: ResultListener<VerifyEmailResponse>) {
        val call = UserApiManager.verifyEmail(email)
        loadNetwork(call, object : ResponseCallback<ResponseEntity<VerifyEmailResponse>>() {


            override fun onSuccess(result: ResponseEntity<VerifyEmailResponse>) {
                // A successful response with no entity reaches onError, so the presenter's loading
                // indicator is still hidden.
                result.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            // Network or server failures are passed on unchanged, so the presenter maps their
            // error codes.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })

    }
}
