/*
 * Fetches the current user's info through UserInfoRepo and stores the returned user locally before
 * notifying the view. On failure it hides loading and shows a message derived from the error code.
 */
package es.torsator.pidetaxi.modules.userinfo

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.UserResponse

class UserInfoGeneralPresenter :
    BasePresenterImpl<UserInfoGeneralContract.View, UserInfoRepo>(),
    UserInfoGeneralContract.Presenter {

    override var repository: UserInfoRepo = UserInfoRepo()

    override fun getUserInfo() {
        repository.getUserInfo(object : ResultListener<UserResponse> {
            override fun onSuccess(data: UserResponse) {
                // Storing first means local storage already holds the new user when the view
                // callback runs.
                repository.saveUser(data.user)
                mView?.onGettingUserInfoSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // A null error code yields a null message, because let runs only on a non-null
                // value.
                mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
            }
        })
    }
}
