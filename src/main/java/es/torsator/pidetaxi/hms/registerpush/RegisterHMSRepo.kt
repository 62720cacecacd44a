/*
 * Connects the HMS registration presenter to the network and to local storage. Both network
 * methods pass a UserApiManager call to the inherited loadNetwork. They forward ResponseCallback
 * onSuccess and onFailed to the caller's ResultListener onSuccess and onError without changing the
 * data. Registration reuses the FCM request type and the FCM endpoint. The registered flag is kept
 * in LocalStorage.
 */
package es.torsator.pidetaxi.hms.registerpush

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.RegisterFCMRequest
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.storage.LocalStorage

class RegisterHMSRepo : BaseRepo() {

    fun registerClientForHMS(registerFCMRequest: RegisterFCMRequest, resultListener: ResultListener<BaseResponse>) {
        loadNetwork(UserApiManager.registerClientForFCM(registerFCMRequest), object : ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

    /**
     * Takes no token or device data; the request comes from UserApiManager.deleteClientForFCM
     * alone.
     */
    fun deRegisterClientForHMS(resultListener: ResultListener<BaseResponse>) {
        loadNetwork(UserApiManager.deleteClientForFCM(), object : ResponseCallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

    fun isRegisteredForHMS(): Boolean {
        return LocalStorage.isRegisteredForHMS()
    }

    fun saveRegisteredForHMS(registered: Boolean) {
        return LocalStorage.saveRegisteredForHMS(registered)
    }
}
