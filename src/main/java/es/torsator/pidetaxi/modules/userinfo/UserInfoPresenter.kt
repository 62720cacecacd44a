/*
 * Fetches and stores the current user's info like the general presenter, but reports failure
 * through the view's own error callback instead of a message.
 */
package es.torsator.pidetaxi.modules.userinfo

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.UserResponse

class UserInfoPresenter :
    BasePresenterImpl<UserInfoMainContract.View, UserInfoRepo>(),
    UserInfoMainContract.Presenter {

    override var repository: UserInfoRepo = UserInfoRepo()

    override fun getUserInfo() {
        repository.getUserInfo(object : ResultListener<UserResponse> {
            override fun onSuccess(data: UserResponse) {
                repository.saveUser(data.user)
                mView?.onGettingUserInfoSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // No error code or message reaches the view; it learns only that the fetch failed.
                mView?.onGettingUserInfoError()
            }
        })
    }
}
