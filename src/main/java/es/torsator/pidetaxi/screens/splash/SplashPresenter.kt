/*
 * Handles the splash screen's two requests. refreshToken hands the network call to SplashRepo and
 * turns its success or error into the matching view callback. checkDeviceUUID stores a random UUID
 * only when none is saved.
 */
package es.torsator.pidetaxi.screens.splash

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.RefreshTokenResponse
import es.torsator.pidetaxi.storage.LocalStorage
import java.util.UUID

class SplashPresenter: BasePresenterImpl<SplashContract.View, SplashRepo>(), SplashContract.Presenter {

    override var repository = SplashRepo()

    override fun refreshToken() {
        repository.refreshToken(object : ResultListener<RefreshTokenResponse> {
            override fun onSuccess(data: RefreshTokenResponse) {
                // When mView is null, the result is dropped without any callback.
                mView?.onRefreshTokenSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.onRefreshTokenFailure()
            }
        })
    }

    override fun checkDeviceUUID() {
        // The UUID is generated only once, and later launches keep the saved value.
        if (LocalStorage.getDeviceUUID().isEmpty()) {
            LocalStorage.saveUUID(UUID.randomUUID().toString())
        }
    }
}
