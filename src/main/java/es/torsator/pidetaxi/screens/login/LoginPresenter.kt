/*
 * Drives the login screen: each request shows loading, calls LoginRepo, then hides loading and
 * sends the result or error to the view. On a successful login the response is saved through the
 * repository before the view is told, so the stored data is already in place when onLoginSuccess
 * runs. Login errors are sorted by error code. No code is shown as a connection failure, an
 * inactive account and a version mismatch each get their own view callback, and any other code
 * becomes a message. Every view call goes through the nullable mView, so it is skipped when no
 * view is attached.
 */
package es.torsator.pidetaxi.screens.login

import android.util.Log

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.LoginRequest
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.utils.ErrorCode

class LoginPresenter : BasePresenterImpl<LoginContract.View, LoginRepo>(), LoginContract.Presenter {

    private val TAG = "LoginPresenter"

    override var repository: LoginRepo = LoginRepo()

    override fun login(loginRequest: LoginRequest) {
        mView?.showLoading()

        repository.login(loginRequest, object : ResultListener<LoginResponse> {
            override fun onSuccess(data: LoginResponse) {
                repository.saveLoginData(data)
                mView?.hideLoading()
                mView?.onLoginSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onLoginFailure()
                Log.d(TAG, ">> businessError - $businessError")
                // A BusinessError that carries no code gets the connection failure message rather
                // than a message looked up from a code.
                if (businessError.errorCode == null) {
                    mView?.showError(BusinessError.getErrorMessage(ErrorCode.CONNECTION_FAILED))
                } else if (businessError.errorCode == ErrorCode.USER_ACCOUNT_NOT_ACTIVATED) {
                    val errorBody = (businessError.throwable as HttpException?)?.response()?.errorBody()

                    Log.d(TAG, ">>> ErrorBody - $errorBody")
                    // The body can only be read once
                    val errorString = errorBody?.string()
                    errorString?.let { Log.d("ERRORERROR", it) }

                    val response: BaseResponse? = Gson().fromJson(errorString, BaseResponse::class.java)

                    // The view gets the email the user typed and the activation method from
                    // extraData, which is null when extraData is null.
                    mView?.onAccountNotActivated(loginRequest.email, businessError.extraData?.applicationActivationMethod)
                } else if (businessError.errorCode == ErrorCode.INVALID_INSTALLED_VERSION) {
                    mView?.onVersionError(businessError.errorMessage)
                } else {
                    mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            }
        })
    }


    override fun getAppSettings() {
        mView?.showLoading()
        repository.getAppSettings(object : ResultListener<AppSettingsResponse> {
            override fun onSuccess(data: AppSettingsResponse) {
                mView?.hideLoading()
                mView?.onGettingAppSettingsSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // Settings errors have no null-code branch, so a missing code passes null to
                // showError.
                if (businessError.errorCode == ErrorCode.INVALID_INSTALLED_VERSION) {
                    mView?.onVersionError(businessError.errorMessage)
                } else {
                    mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            }
        })
    }

}
