/*
 * Loads the current user's info from the user API and stores a user in local storage. The fetch
 * unwraps the ResponseEntity body and passes it to the listener. A null body or a failed request
 * reaches onError.
 */
package es.torsator.pidetaxi.modules.userinfo

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.User
import es.torsator.pidetaxi.entities.UserResponse
import es.torsator.pidetaxi.network.manager.UserApiManager
import es.torsator.pidetaxi.storage.LocalStorage

class UserInfoRepo : BaseRepo() {
    fun getUserInfo(
        resultListener: ResultListener<UserResponse>
    ) {
        // The request is built by UserApiManager and run by loadNetwork, which reports through the
        // callback below.
        loadNetwork(
            UserApiManager.getUserInfo(),
            object : ResponseCallback<ResponseEntity<UserResponse>>() {
                override fun onSuccess(data: ResponseEntity<UserResponse>) {
                    // A null entity reaches onError.
                    data.entity?.let { resultListener.onSuccess(it) } ?: resultListener.onError(BusinessError())
                }

                override fun onFailed(businessError: BusinessError) {
                    resultListener.onError(businessError)
                }
            }
        )
    }

    fun saveUser(user: User) {
        // This only delegates to LocalStorage; the presenters call it on a successful fetch before
        // notifying the view.
        LocalStorage.saveUser(user)
    }
}
