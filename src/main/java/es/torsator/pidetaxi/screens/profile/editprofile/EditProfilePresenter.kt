/*
 * Checks the profile-edit form fields and sends the profile update through EditProfileRepo. It
 * shows the loader while the request runs, then hides it and reports either success or a mapped
 * error message to the attached view.
 */
package es.torsator.pidetaxi.screens.profile.editprofile

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.UpdateProfileRequest
import es.torsator.pidetaxi.utils.extensions.isValidCharacters
import es.torsator.pidetaxi.utils.extensions.isValidMobileNumber

class EditProfilePresenter : BasePresenterImpl<EditProfileContract.View, EditProfileRepo>(), EditProfileContract.Presenter {

    override var repository: EditProfileRepo = EditProfileRepo()

    /**
     * Checks run in order and stop at the first failure. Both names must pass isValidCharacters,
     * and the language and mobile number must be non-empty. The result is then the mobile-number
     * format check.
     */
    override fun validate(
            fname: String?,
            lname: String?,
            language: String?,
            mobileNumber: String?
    ): Boolean {
        if (!fname!!.isValidCharacters())
            return false
        if (!lname!!.isValidCharacters())
            return false
        if (language!!.isEmpty()
        ) return false
        if (mobileNumber!!.isEmpty()
        ) return false
        return mobileNumber.isValidMobileNumber()
    }

    override fun update(updateProfileRequest: UpdateProfileRequest) {
        mView?.showLoading()
        repository.updateProfile(updateProfileRequest, object : ResultListener<BaseResponse>{
            override fun onSuccess(data: BaseResponse) {
                mView?.hideLoading()
                mView?.onUpdateSuccess()
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // When the error carries no code, showError receives null instead of a message.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }

        })
    }
}
