package es.torsator.pidetaxi.screens.profile.editprofile

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.UpdateProfileRequest
import es.torsator.pidetaxi.network.manager.UserApiManager

class EditProfileRepo : BaseRepo() {

    /**
     * Function called to update a registered user
     * @param updateProfileRequest we pass an instance of updateProfileRequest as parameter that contains all required
     * parameters to perform this action
     * @param resultListener the call backs we have for the functionality (onSuccess and onError)
     * This function is called to make operation to backend and the result is handled
     */

    fun updateProfile(updateProfileRequest: UpdateProfileRequest, resultListener: ResultListener<BaseResponse>){
        // The backend outcome is relayed unchanged: success data and the business error are both
        // passed straight to the caller's listener.
        loadNetwork(UserApiManager.updateUser(updateProfileRequest), object : ResponseCallback<BaseResponse>(){
            override fun onSuccess(data: BaseResponse) {
                resultListener.onSuccess(data)
            }

            // The base callback's onFailed is mapped to the listener's onError; no retry or
            // transformation happens here.
            override fun onFailed(businessError: BusinessError) {
               resultListener.onError(businessError)
            }

        })
    }

}
