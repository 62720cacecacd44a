/*
 * Runs registration and the follow-up login for the register view. Each call shows loading, passes
 * a ResultListener to a repository, and hides loading before it reports the result; every view
 * call uses a safe call, so nothing reaches a null mView. Registration goes through
 * RegisterRepoImpl, while the silent login uses a separate LoginRepo and stores its response on
 * success.
 */
package es.torsator.pidetaxi.screens.register

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.RegisterRequest
import es.torsator.pidetaxi.entities.RegisterResponse
import es.torsator.pidetaxi.screens.login.LoginRepo

class RegisterPresenter : BasePresenterImpl<RegisterContract.View, RegisterRepoImpl>(),
    RegisterContract.Presenter {

    override var repository: RegisterRepoImpl = RegisterRepoImpl()

    var loginRepo = LoginRepo()

    override fun register(registerRequest: RegisterRequest) {
        mView?.showLoading()

        val callback = object : ResultListener<RegisterResponse> {
            override fun onSuccess(data: RegisterResponse) {
                mView?.hideLoading()
                mView?.onRegisterSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // If the BusinessError has no errorCode, the let yields null and showError
                // receives null instead of a looked-up message.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        }
        repository.register(registerRequest, callback)
    }

    override fun silentLogin(loginRequest: LoginRequest) {

        mView?.showLoading()

        val callback = object : ResultListener<LoginResponse> {
            override fun onSuccess(data: LoginResponse) {
                // The login data is saved before the view learns of the success, so the view can
                // count on it being stored.
                loginRepo.saveLoginData(data)

                mView?.hideLoading()
                mView?.onLoginSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onLoginFailure()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        }
        loginRepo.login(loginRequest, callback)
    }

}
