/*
 * Registers and deregisters this device for Firebase push messages through the repository and
 * reports outcomes to the attached view. Registration runs in two asynchronous steps: the instance
 * ID request calls back into onComplete, which asks for the device name and sends the request only
 * inside that callback. The context given to registerClientForFCM is kept for onComplete, so that
 * method must run first.
 */
package es.torsator.pidetaxi.firebase.registerpush

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.jaredrummler.android.device.DeviceName

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.RegisterFCMRequest
import es.torsator.pidetaxi.utils.DeviceUtils

class RegisterFCMPresenter :
    BasePresenterImpl<RegisterFCMContract.View, RegisterFCMRepo>(),
    RegisterFCMContract.Presenter, OnCompleteListener<InstanceIdResult> {

    /**
     * Set in registerClientForFCM and read in onComplete; reading it before it is set throws,
     * because it is lateinit.
     */
    private lateinit var applicationContext: Context
    override var repository = RegisterFCMRepo()

    override fun deRegisterClientForFCM() {
        repository.deRegisterClientForFCM(object : ResultListener<BaseResponse> {

            override fun onSuccess(data: BaseResponse) {
                // mView may be null when no view is attached, in which case the result is dropped.
                mView?.onDeRegisterSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.onDeRegisterFail()
                // The message is looked up only when the error carries a code; otherwise showError
                // receives null.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }

    override fun isRegisteredForFCM(): Boolean = repository.isRegisteredForFCM()

    override fun saveRegisteredForFCM(registered: Boolean) {
        repository.saveRegisteredForFCM(registered)
    }

    override fun registerClientForFCM(applicationContext: Context) {
        this.applicationContext = applicationContext

        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(this)
    }

    override fun onComplete(task: Task<InstanceIdResult>) {
        // A failed instance ID request ends here, with no callback to the view.
        if (!task.isSuccessful) {
            return
        }

        // Get new Instance ID token
        val token = DeviceUtils.getDeviceToken(applicationContext, task)
        // An empty token skips registration entirely.
        if (token.isNotEmpty()) {
            val appVersion = DeviceUtils.getAppVersion(applicationContext)
            val modelDevice = arrayOf("")
            // The request is built inside this callback because it needs the manufacturer from
            // info.
            DeviceName.with(applicationContext).request { info, _ ->
                val request = RegisterFCMRequest().apply {
                    applicationName = "PideTaxi"
                    applicationVersion = appVersion
                    deviceToken = token
                    Log.v("deviceToken", "Device Token received")
                    deviceType = "android"
                    deviceName = info.manufacturer
                }

                repository.registerClientForFCM(request, object : ResultListener<BaseResponse> {
                    override fun onError(businessError: BusinessError) {
                    }

                    override fun onSuccess(data: BaseResponse) {
                        mView?.onRegisterFCMSuccess()
                    }
                })
            }
        }
    }
}
