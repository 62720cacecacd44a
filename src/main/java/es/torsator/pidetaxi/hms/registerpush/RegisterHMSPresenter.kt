/*
 * Registers and deregisters this device for push messages through RegisterHMSRepo and reports the
 * outcomes to the attached view. registerClientForHMS stores the context and then runs onComplete.
 * When the constructor token is non-empty, onComplete looks up the device manufacturer
 * asynchronously and sends a registration request built from it, the app version and the token. A
 * failed deregistration both notifies the view and shows a message mapped from the error code,
 * while a failed registration is not reported. The registered flag is read and written through the
 * repository.
 */
package es.torsator.pidetaxi.hms.registerpush

import android.content.Context
import android.util.Log

import com.jaredrummler.android.device.DeviceName

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.RegisterFCMRequest
import es.torsator.pidetaxi.utils.DeviceUtils

class RegisterHMSPresenter(private val token: String?) : BasePresenterImpl<RegisterHMSContract.View, RegisterHMSRepo>(),
        RegisterHMSContract.Presenter {

    override var repository: RegisterHMSRepo = RegisterHMSRepo()
    /**
     * Set by registerClientForHMS and read by onComplete, so calling onComplete directly with a
     * non-empty token before registerClientForHMS throws UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context

    override fun deRegisterClientForHMS() {

        repository.deRegisterClientForHMS(object : ResultListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                mView?.onDeRegisterSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.onDeRegisterFail()
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        })
    }

    override fun isRegisteredForHMS(): Boolean {
        return repository.isRegisteredForHMS()
    }

    override fun saveRegisteredForHMS(registered: Boolean) {
        return repository.saveRegisteredForHMS(registered)
    }

    override fun registerClientForHMS(applicationContext: Context) {
        this.applicationContext = applicationContext
        onComplete()
    }

    fun onComplete() {
        // A null or empty token skips the whole request, so no callback ever reaches the view for
        // that registration attempt.
        if (!token.isNullOrEmpty()) {
            val version = DeviceUtils.getAppVersion(applicationContext)
            DeviceName.with(applicationContext).request { info, _ ->
                val requestModel = RegisterFCMRequest()
                requestModel.applicationName = "PideTaxi"
                requestModel.applicationVersion = version
                requestModel.deviceToken = token
                Log.v("deviceToken", "Device Token - > $token")
                requestModel.deviceType = "huawei"
                requestModel.deviceName = info.manufacturer
                repository.registerClientForHMS(requestModel, object : ResultListener<BaseResponse> {
                    override fun onSuccess(data: BaseResponse) {
                        mView?.onRegisterHMSSuccess()
                    }

                    override fun onError(businessError: BusinessError) {
                    }
                })
            }
        }
    }
}
