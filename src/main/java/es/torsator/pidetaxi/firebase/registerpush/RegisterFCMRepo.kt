/*
 * Wraps the network calls for push registration and the locally stored registered flag. Both
 * network methods pass a call from UserApiManager to the inherited loadNetwork and turn its
 * ResponseCallback outcome into the caller's ResultListener, with onFailed becoming onError. The
 * flag methods go straight to LocalStorage.
 */
package es.torsator.pidetaxi.firebase.registerpush

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.RegisterFCMRequest
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.storage.LocalStorage

class RegisterFCMRepo : BaseRepo() {

    fun registerClientForFCM(
        registerFCMRequest: RegisterFCMRequest,
        resultListener:
        ResultListener<BaseResponse>
    ) {
        // Each outcome is forwarded unchanged; the repository adds no handling of its own and does
        // not update the stored flag.
        loadNetwork(
                UserApiManager.registerClientForFCM(registerFCMRequest),
                object : ResponseCallback<BaseResponse>() {
                    override fun onSuccess(data: BaseResponse) {
                        resultListener.onSuccess(data)
                    }

                    override fun onFailed(businessError: BusinessError) {
                        resultListener.onError(businessError)
                    }
                })
    }

    fun deRegisterClientForFCM(resultListener:
                               ResultListener<BaseResponse>) {
        loadNetwork(
                UserApiManager.deleteClientForFCM(),
                object : ResponseCallback<BaseResponse>() {
                    override fun onSuccess(data: BaseResponse) {
                        resultListener.onSuccess(data)
                    }

                    override fun onFailed(businessError: BusinessError) {
                        resultListener.onError(businessError)
                    }
                })
    }

    /**
     * Reads LocalStorage without any network call, so the result reflects what was last saved
     * there.
     */
    fun isRegisteredForFCM(): Boolean = LocalStorage.isRegisteredForFCM()

    /**
     * Nothing in this class calls this after a network result; the caller decides when to store
     * the flag.
     */
    fun saveRegisteredForFCM(registered: Boolean) {
        LocalStorage.saveRegisteredForFCM(registered)
    }
}
