/*
 * Sends a registration request through UserApiManager and turns the network layer's
 * ResponseCallback into the presenter's ResultListener, taking the RegisterResponse out of its
 * ResponseEntity.
 */
package es.torsator.pidetaxi.screens.register

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.entities.RegisterResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.manager.UserApiManager

class RegisterRepoImpl : BaseRepo() {

    fun register(
        registerRequest: RegisterRequest,
        resultListener: ResultListener<RegisterResponse>
    ) {
        // The call is only built here and then handed, with the callback, to loadNetwork from
        // BaseRepo.
        val call = UserApiManager.register(registerRequest)

        loadNetwork(call, object : ResponseCallback<ResponseEntity<RegisterResponse>>() {

            override fun onSuccess(data: ResponseEntity<RegisterResponse>) {
                // A success response is assumed to carry an entity; a null entity reaches onError.
                data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
            }

            // Failures are passed to the listener unchanged.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }

        })
    }

}
